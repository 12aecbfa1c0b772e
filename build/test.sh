#!/usr/bin/env bash
# The project's test command: starts the backend stand-in (stubs/server), builds the app and runs
# its tests under Robolectric, then stops the backend. Exits with Maven's status.
set -uo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/start.sh || exit 1
mvn -B test
status=$?
bash stubs/server/stop.sh
exit $status
