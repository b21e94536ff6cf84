#!/usr/bin/env bash
# Links the app's sources (src/main/java and stubs/java), less the files named in the list of
# left-out files ($EXCLUDED, default excluded-sources.txt), into the folder given.
# Usage: scripts/link-sources.sh DEST   (run from the project folder)
set -euo pipefail
dest=$1
excluded=$(grep -v '^#' "${EXCLUDED:-excluded-sources.txt}" | sed '/^\s*$/d' || true)
for root in src/main/java stubs/java; do
  [ -d "$root" ] || continue
  (cd "$root" && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||' | while read -r f; do
    key=$f; [ "$root" = src/main/java ] || key=$root/$f
    if grep -qxF "$key" <<<"$excluded"; then continue; fi
    mkdir -p "$dest/$(dirname "$f")"
    ln -sf "$PWD/$root/$f" "$dest/$f"
  done
done
