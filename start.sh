#!/usr/bin/env bash
# Starts the server stand-in, then the app in its host (Robolectric on the real manifest) with the
# ydzf_service_url preference pointed at it; saves target/start.png and prints the screen's texts.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-8765}"
java -Dfile.encoding=UTF-8 stubs/server/SuperviseServer.java "$PORT" stubs/server/data &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
mvn -B -q test-compile
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dservice.url="http://127.0.0.1:$PORT/supervise/service" -Dshot="$PWD/target/start.png"
