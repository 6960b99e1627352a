#!/usr/bin/env bash
# Starts the demo in its host, IcedTea-Web: builds the jar, serves a copy of web/ with it over
# HTTP on this machine's loopback and opens its demo.jnlp with javaws.
# Usage: ./run.sh [PORT]    (the port defaults to $DEMO_PORT, else 8123)
set -eu
cd "$(dirname "$0")"
port=${1:-${DEMO_PORT:-8123}}

mvn -B -q package -DskipTests
rm -rf target/web
cp -r web target/web
cp target/demo.jar target/web/
sed -i "s|127.0.0.1:8123|127.0.0.1:$port|" target/web/demo.jnlp

python3 -m http.server --bind 127.0.0.1 --directory target/web "$port" >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1

javaws -Xnofork "http://127.0.0.1:$port/demo.jnlp"
