#!/usr/bin/env bash
# Stand-in for the app's backend (Parse Server + cloud code + live-update socket + REST endpoints).
# This part: stops it — the node process started by start.sh (by its pid file), then PostgreSQL.
set -uo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
REPO="$(cd "$HERE/../.." && pwd)"
BACKEND_DIR="${BACKEND_DIR:-$REPO/target/backend}"
PG_BIN="${PG_BIN:-/usr/lib/postgresql/15/bin}"
PG_DIR="${PG_DIR:-/var/tmp/timeclock-backend-pg-$(printf '%s' "$BACKEND_DIR" | cksum | cut -d' ' -f1)}"
NODEPID="$BACKEND_DIR/node.pid"

if [ -f "$NODEPID" ]; then
  pid="$(cat "$NODEPID")"
  if kill -0 "$pid" 2>/dev/null; then
    kill "$pid"
    for _ in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  fi
  rm -f "$NODEPID"
fi

if [ -f "$PG_DIR/pg/PG_VERSION" ]; then
  runuser -u postgres -- "$PG_BIN/pg_ctl" -D "$PG_DIR/pg" status >/dev/null 2>&1 &&
    runuser -u postgres -- "$PG_BIN/pg_ctl" -D "$PG_DIR/pg" -m fast -w stop >/dev/null
fi
echo "backend stand-in stopped"
