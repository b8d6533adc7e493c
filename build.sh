#!/bin/sh
# Builds the four plug-ins and runs all their tests inside OSGi, the UI tests under a private Xvfb.
# Needs Java 17 and the apt packages of .ci/run; Maven 3.9.9 comes through ./mvnw.
set -e
cd "$(dirname "$0")"
exec xvfb-run -a -s "-screen 0 1280x1024x24" ./mvnw -B clean verify "$@"
