#!/usr/bin/env bash
# Starts the app in Robolectric from its launcher activity, with the backend stand-in, and prints
# what the screen shows.  Usage: scripts/start.sh [--tv] [deep-link-uri]
set -euo pipefail
cd "$(dirname "$0")/.."
tv=false; uri=""
for arg in "$@"; do
  case "$arg" in
    --tv) tv=true ;;
    *) uri="$arg" ;;
  esac
done
mkdir -p target
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dapp.tv="$tv" -Dapp.uri="$uri" \
  > target/start.log 2>&1 || { cat target/start.log; exit 1; }
sed 's/\x1b\[[0-9;]*m//g' target/start.log | grep -E '^(==|   )'

