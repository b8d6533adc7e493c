#!/bin/sh
# Starts the OpenShift stand-in (stubs/openshift, built by stubs/start.sh) in the background: REST broker on
# https://localhost:443, gear SSH on localhost:22. Generates into stubs/target/openshift/ a self-signed certificate
# for localhost (key store of the server, trust store of the clients) and the PEM RSA key pair of the SSH client,
# then appends the JVM settings that point the plug-ins at them to stubs/target/jvm.args.
set -e
cd "$(dirname "$0")/.."
out="$(pwd)/target/openshift"
pass=openshift-stub
mkdir -p "$out"
for port in 443 22; do
  i=0  # a stand-in stopped just now may still hold its port for a moment
  while ss -Hltn "sport = :$port" | grep -q . && [ $i -lt 10 ]; do i=$((i + 1)); sleep 0.5; done
  if ss -Hltn "sport = :$port" | grep -q .; then
    echo "OpenShift stand-in: port $port is taken, stop what listens there first:" >&2
    ss -Hltnp "sport = :$port" >&2
    exit 1
  fi
done
if [ ! -f "$out/keystore.p12" ]; then
  rm -f "$out/truststore.jks" "$out/localhost.cer"
  keytool -genkeypair -noprompt -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$out/keystore.p12" -storepass $pass -keypass $pass
  keytool -exportcert -rfc -alias localhost -keystore "$out/keystore.p12" -storepass $pass -file "$out/localhost.cer"
  keytool -importcert -noprompt -alias openshift-stub -file "$out/localhost.cer" -storetype JKS \
    -keystore "$out/truststore.jks" -storepass $pass
fi
if [ ! -f "$out/id_rsa" ]; then
  ssh-keygen -q -m PEM -t rsa -b 2048 -N "" -C openshift-stub -f "$out/id_rsa"
fi
java -jar openshift/target/openshift-stub.jar openshift/data.json "$out/keystore.p12" $pass "$out/id_rsa.pub" \
  "$out/hostkey.ser" > "$out/stub.log" 2>&1 &
pid=$!
echo $pid >> target/pids
i=0
until ss -Hltn "sport = :443" | grep -q . && ss -Hltn "sport = :22" | grep -q .; do
  i=$((i + 1))
  if ! kill -0 $pid 2>/dev/null || [ $i -gt 60 ]; then
    echo "OpenShift stand-in did not start, see $out/stub.log:" >&2
    cat "$out/stub.log" >&2
    exit 1
  fi
  sleep 0.5
done
cat >> target/jvm.args <<ARGS
-Djavax.net.ssl.trustStore=$out/truststore.jks
-Djavax.net.ssl.trustStorePassword=$pass
-Dcom.cyderex.cloud.openshift.ssh_key=$out/id_rsa
ARGS
echo "OpenShift stand-in started (pid $pid): https://localhost:443, ssh localhost:22"
