#!/usr/bin/env bash
# Starts the stand-ins of stubs/ (unless another start runs them) and then the program in Robolectric (its host);
# remote keys on standard input. An argument names the access point (bash start.sh cmwap).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt </dev/null >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/classpath.txt)" host.Start "$@"
