#!/bin/sh
# Builds the four plug-ins and runs all their tests inside OSGi, the UI tests under a private Xvfb,
# with the stand-ins of stubs/ running. Needs Java 17 and the apt packages of .ci/run;
# Maven 3.9.9 comes through ./mvnw.
set -e
cd "$(dirname "$0")"
case "$(uname -m)" in aarch64|arm64) arch=aarch64 ;; *) arch=x86_64 ;; esac
stubs/start.sh
trap 'stubs/stop.sh' EXIT INT TERM
xvfb-run -a -s "-screen 0 1280x1024x24" ./mvnw -B -Dosgi.platform=gtk.linux.$arch clean verify \
  "-Dtycho.testArgLine=$(tr '\n' ' ' < stubs/target/jvm.args)" "$@"
