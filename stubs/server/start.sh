#!/usr/bin/env bash
# Stand-in for the app's backend (Parse Server + cloud code + live-update socket + REST endpoints).
# This part: starts it — PostgreSQL 15 + PostGIS in its own folder (as the postgres user,
# 127.0.0.1 only), then node index.js in the background; waits until /parse/health answers.
# Safe to run again: each step is skipped when already done. Run as root.
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
REPO="$(cd "$HERE/../.." && pwd)"
export BACKEND_DIR="${BACKEND_DIR:-$REPO/target/backend}"
export PARSE_PORT="${PARSE_PORT:-1337}"
export PG_PORT="${PG_PORT:-54329}"
export PG_PASSWORD="${PG_PASSWORD:-parse-test-pg}"
PG_BIN="${PG_BIN:-/usr/lib/postgresql/15/bin}"
# PostgreSQL's folder lies outside the checkout, which the postgres user may not enter; it is named
# after the checkout's path, so stop.sh finds it again.
PG_DIR="${PG_DIR:-/var/tmp/timeclock-backend-pg-$(printf '%s' "$BACKEND_DIR" | cksum | cut -d' ' -f1)}"
PGDATA="$PG_DIR/pg"
PGLOG="$PG_DIR/postgres.log"
NODELOG="$BACKEND_DIR/node.log"
NODEPID="$BACKEND_DIR/node.pid"

fail() {
  echo "start.sh: $*" >&2
  for f in "$PGLOG" "$NODELOG"; do [ -f "$f" ] && { echo "--- tail of $f" >&2; tail -n 40 "$f" >&2; }; done
  exit 1
}
as_pg() { runuser -u postgres -- "$@"; }

# 1. node modules
if [ ! -d "$HERE/node_modules/parse-server" ]; then
  (cd "$HERE" && npm ci --no-audit --no-fund >/dev/null) || fail "npm ci failed"
fi

# 2. PostgreSQL data folder
mkdir -p "$BACKEND_DIR" "$PG_DIR"
chown postgres:postgres "$PG_DIR"
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  mkdir -p "$PGDATA"
  chown postgres:postgres "$PGDATA"
  chmod 700 "$PGDATA"
  pwfile="$(mktemp)"; printf '%s\n' "$PG_PASSWORD" > "$pwfile"; chown postgres "$pwfile"
  as_pg "$PG_BIN/initdb" -D "$PGDATA" -U postgres --pwfile="$pwfile" --auth=scram-sha-256 -E UTF8 >/dev/null \
    || { rm -f "$pwfile"; fail "initdb failed"; }
  rm -f "$pwfile"
fi
touch "$PGLOG"; chown postgres "$PGLOG"

# 3. start PostgreSQL (127.0.0.1 only, no unix socket)
if ! as_pg "$PG_BIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  as_pg "$PG_BIN/pg_ctl" -D "$PGDATA" -l "$PGLOG" -w -t 60 \
    -o "-c listen_addresses=127.0.0.1 -p $PG_PORT -c unix_socket_directories=''" start >/dev/null \
    || fail "PostgreSQL did not start"
fi

# 4. database + PostGIS
export PGPASSWORD="$PG_PASSWORD"
psql_() { PGOPTIONS="-c client_min_messages=warning" "$PG_BIN/psql" -h 127.0.0.1 -p "$PG_PORT" -U postgres -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ "$(psql_ -d postgres -c "SELECT 1 FROM pg_database WHERE datname='parse'")" != "1" ]; then
  psql_ -d postgres -c "CREATE DATABASE parse" || fail "CREATE DATABASE failed"
fi
psql_ -d parse -c "CREATE EXTENSION IF NOT EXISTS postgis" || fail "CREATE EXTENSION postgis failed"
unset PGPASSWORD

# 5. node
health() { curl -fsS -m 2 "http://127.0.0.1:$PARSE_PORT/parse/health" >/dev/null 2>&1; }
if [ -f "$NODEPID" ] && kill -0 "$(cat "$NODEPID")" 2>/dev/null && health; then
  echo "backend stand-in already running on http://127.0.0.1:$PARSE_PORT"
  exit 0
fi
(cd "$BACKEND_DIR" && exec nohup node "$HERE/index.js" >>"$NODELOG" 2>&1) &
echo $! > "$NODEPID"
for _ in $(seq 1 60); do
  if health; then echo "backend stand-in up on http://127.0.0.1:$PARSE_PORT (Parse at /parse)"; exit 0; fi
  kill -0 "$(cat "$NODEPID")" 2>/dev/null || fail "node exited"
  sleep 1
done
fail "no answer from /parse/health within 60 s"
