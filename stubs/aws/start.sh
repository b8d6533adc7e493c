#!/bin/sh
# Starts the stand-in of the AWS cloud (Elastic Beanstalk and RDS Query APIs, stubs/aws) on localhost:18082,
# after making the databases of its DB instances in the running MariaDB. Called by stubs/start.sh after the build.
# It serves stubs/target/aws-data.json, a copy of stubs/aws/data.json made here, which tests may edit (it is
# read again when it changes), and writes the plug-ins' settings into stubs/target/jvm.args.
set -e
cd "$(dirname "$0")/.."
port=18082
jar=aws/target/aws-standin.jar
data="$(pwd)/target/aws-data.json"
mkdir -p target
cp aws/data.json "$data"

if ! mariadb -e 'SELECT 1' >/dev/null 2>&1; then
  echo "stubs/aws/start.sh: MariaDB is not running, or this user cannot log in to it as root through its socket." >&2
  echo "Install and start it as .ci/run does: apt-get install mariadb-server mariadb-client; service mariadb start" >&2
  exit 1
fi
java -jar "$jar" --sql "$data" > target/aws-setup.sql
mariadb < target/aws-setup.sql

java -Dcom.cyderex.stubs.aws.data="$data" -jar "$jar" --port "$port" > target/aws.log 2>&1 &
pid=$!
echo "$pid" >> target/pids
i=0
until grep -q "listening on" target/aws.log 2>/dev/null; do
  if ! kill -0 "$pid" 2>/dev/null || [ "$i" -ge 300 ]; then
    echo "stubs/aws/start.sh: the AWS stand-in did not start on port $port:" >&2
    cat target/aws.log >&2
    exit 1
  fi
  i=$((i + 1))
  sleep 0.1
done

cat >> target/jvm.args <<ARGS
-Dcom.cyderex.cloud.aws.elasticbeanstalk.endpoint=http://localhost:$port
-Dcom.cyderex.cloud.aws.rds.endpoint=http://localhost:$port
-Dcom.cyderex.stubs.aws.data=$data
ARGS
