#!/usr/bin/env bash
# Starts the app here: the backend stand-in (stubs/backend.py) on 127.0.0.1:$PORT, unless one runs
# there already, and MainActivity under Robolectric (src/test/.../StartApp.kt) pointed at it.
# It prints the texts on screen and saves PNGs under target/screenshots.
#   scripts/start-app.sh [-Dapp.user=NAME -Dapp.password=PASSWORD] [-Dapp.crash]
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8089}
if ! (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; then
  mkdir -p target
  python3 stubs/backend.py "$PORT" > target/backend.log &
  trap 'kill $!' EXIT
  until grep -q listening target/backend.log; do sleep 0.2; done
fi
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dixnonia.base.url="http://127.0.0.1:$PORT" "$@"
