#!/bin/sh
# Stops the stand-ins that stubs/start.sh started.
cd "$(dirname "$0")"
[ -f target/pids ] && xargs -r kill < target/pids 2>/dev/null
rm -f target/pids
exit 0
