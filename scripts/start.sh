#!/usr/bin/env bash
# Starts the app in Robolectric from its launcher activity, with the backend stand-in, and prints
# what the screen shows.  Usage: scripts/start.sh [--tv] [deep-link-uri]
set -euo pipefail
cd "$(dirname "$0")/.."
method=startPhone; uri=""
for arg in "$@"; do
  case "$arg" in
    --tv) method=startTv ;;
    *) uri="$arg" ;;
  esac
done
mkdir -p target
mvn -q -B test -Dtest="StartApp#$method" -Dsurefire.failIfNoSpecifiedTests=false -Dapp.uri="$uri" \
  > target/start.log 2>&1 || { cat target/start.log; exit 1; }
sed 's/\x1b\[[0-9;]*m//g' target/start.log | grep -E '^(==|   )'

