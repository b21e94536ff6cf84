#!/usr/bin/env bash
# Developer aid: compiles the included sources (Kotlin, then Java) outside Maven into a private
# folder and prints the errors, optionally only those whose path matches a pattern, so that
# several people can check their own files while the rest of the tree is still incomplete.
# Needs one `mvn generate-sources` first (AAR classes, R and the class path).
# Usage: [EXCLUDED=my-list.txt] scripts/check.sh [grep-pattern]  (EXCLUDED: another list of left-out files)
set -uo pipefail
cd "$(dirname "$0")/.."
D=$(mktemp -d /tmp/check.XXXXXX)
[ -s target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
bash scripts/link-sources.sh "$D/src"
M=~/.m2/repository/org/jetbrains
KC=$M/kotlin/kotlin-compiler/1.9.24/kotlin-compiler-1.9.24.jar:$M/kotlin/kotlin-stdlib/1.9.24/kotlin-stdlib-1.9.24.jar:$M/kotlin/kotlin-script-runtime/1.9.24/kotlin-script-runtime-1.9.24.jar:$(ls $M/kotlin/kotlin-reflect/*/kotlin-reflect-*.jar | tail -1):$M/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$M/annotations/13.0/annotations-13.0.jar
CP="target/aar-classes:$(cat target/cp.txt):$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar)"
java -Xmx3g -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -jvm-target 17 -Xjvm-default=all-compatibility -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn \
  -cp "$CP" -d "$D/kout" "$D/src" target/generated-sources/r > "$D/errors.txt" 2>&1
find "$D/src" target/generated-sources/r -name '*.java' > "$D/java.txt"
javac -nowarn -proc:none -Xmaxerrs 100000 -encoding UTF-8 --release 17 -d "$D/jout" -cp "$D/kout:$CP" @"$D/java.txt" >> "$D/errors.txt" 2>&1
sed -i "s|$D/src/||g" "$D/errors.txt"
if [ $# -gt 0 ]; then grep -E "$1" "$D/errors.txt" -A2 | grep -v '^--$'; else cat "$D/errors.txt"; fi
echo "kotlin errors: $(grep -c '^error:\|: error:' "$D/errors.txt" || true) (all lines in $D/errors.txt)"
