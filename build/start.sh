#!/usr/bin/env bash
# Starts the app: the backend stand-in, then App and InitialActivity under Robolectric, following
# each screen the app opens; prints the screen it reaches. Stops the backend afterwards.
set -uo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/start.sh || exit 1
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false | grep 'Screen reached'
status=${PIPESTATUS[0]}
bash stubs/server/stop.sh
exit $status
