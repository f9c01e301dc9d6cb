#!/bin/sh
# Starts the stand-in for the app's Parse backend on this machine (not part of the app):
# PostgreSQL from Debian's package, then parse-server (server.js) on http://localhost:1337/parse,
# then loads seed.json (seed.js). Run as root. parse-server's log: parse-server.log beside it.
set -e
cd "$(dirname "$0")"
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
service postgresql start > /dev/null
psql() { runuser -u postgres -- psql -qtA "$@"; }
psql -c "SELECT 1 FROM pg_roles WHERE rolname = 'parse'" | grep -q 1 || psql -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"
psql -c "SELECT 1 FROM pg_database WHERE datname = 'parse'" | grep -q 1 || psql -c "CREATE DATABASE parse OWNER parse"
health() { curl -sf http://localhost:1337/parse/health > /dev/null; }
health || nohup node server.js > parse-server.log 2>&1 &
for i in $(seq 60); do health && break; sleep 1; done
health || { cat parse-server.log; exit 1; }
node seed.js
