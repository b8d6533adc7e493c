#!/bin/sh
# Builds the stand-ins of stubs/ and starts each in the background (stubs/*/start.sh).
# Each writes the JVM settings (-D...) that point the plug-ins at it into stubs/target/jvm.args;
# build.sh and start.sh hand these to the tests and to the workbench. stubs/stop.sh stops them.
set -e
cd "$(dirname "$0")"
mkdir -p target
: > target/jvm.args
: > target/pids
../mvnw -B -q -f pom.xml package
for s in */start.sh; do
  if [ -f "$s" ]; then sh "$s"; fi
done
