#!/bin/sh
# Starts the CRM stand-in (stubs/crm) in the background on localhost:18081, appends its pid to
# stubs/target/pids, waits until it listens, and points the plug-ins at it in stubs/target/jvm.args.
# Run by stubs/start.sh after the build.
set -e
cd "$(dirname "$0")"
port=18081
log=../target/crm.log
java -jar target/crm-stand-in.jar "$port" > "$log" 2>&1 &
pid=$!
echo "$pid" >> ../target/pids
i=0
until grep -q "listening" "$log" 2>/dev/null; do
  if ! kill -0 "$pid" 2>/dev/null || [ "$i" -ge 300 ]; then
    echo "CRM stand-in did not start:" >&2; cat "$log" >&2; exit 1
  fi
  i=$((i + 1)); sleep 0.1
done
echo "-Dcom.cyderex.eclipse.cloud.core.free_domain_address=http://localhost:$port/crm/services/GetFreeDomain.do" >> ../target/jvm.args
