#!/bin/sh
# Starts an Eclipse IDE workbench with the four plug-ins on a workspace folder (default work/workspace),
# with the stand-ins of stubs/ running and the plug-ins pointed at them by the settings in
# stubs/target/jvm.args. Builds first (tests skipped). Uses $DISPLAY, or a private Xvfb when there is none.
# Needs what build.sh needs, and MariaDB (installed and started here when missing, as .ci/run does).
set -e
cd "$(dirname "$0")"
workspace=${1:-work/workspace}
if ! command -v mariadb >/dev/null; then
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-client >/dev/null
fi
mariadb -e 'SELECT 1' >/dev/null 2>&1 || service mariadb start
./mvnw -B -q -Pworkbench -DskipTests clean verify
stubs/start.sh
trap 'stubs/stop.sh' EXIT INT TERM
python3 tools/make_config.py launcher/target/repository/plugins work/configuration org.eclipse.ui.ide.workbench
# the Equinox launcher (not the framework's own main, which keeps it running) exits when the workbench is closed
set -- java $(cat stubs/target/jvm.args) -jar launcher/target/repository/plugins/org.eclipse.equinox.launcher_*.jar \
  -configuration "$PWD/work/configuration" -data "$workspace" -clean -consoleLog
if [ -z "$DISPLAY" ]; then
  set -- xvfb-run -a -s "-screen 0 1280x1024x24" "$@"
fi
"$@"
