#!/usr/bin/env bash
# Lays out the sources that are in the build: src/main/java, less the piece files (A.2.java, A.3.kt ...),
# the decompiled library R classes (src/main/java/androidx/*/R.java, which clash with the generated ones)
# and the first-commit files that the pom still lists as out (property sources.out).
# The pom runs it (exec-maven-plugin, phase generate-sources) as
#   bash tools/android-sources.sh <project basedir> <project build directory> "<sources.out>"
# Writes  target/generated-sources/app/   hard links to the sources in the build (javac and kotlinc read it)
set -euo pipefail
BASE=$1
OUT=$2/generated-sources/app
rm -rf "$OUT" && mkdir -p "$(dirname "$OUT")"
cp -al "$BASE/src/main/java" "$OUT"
find "$OUT" -regex '.*\.[0-9]+\.\(java\|kt\)' -delete
find "$OUT/androidx" -mindepth 2 -name R.java -delete 2>/dev/null || true
for path in $3; do
  rm -f "$OUT/$path"
done
echo "android-sources: $(find "$OUT" -name '*.java' -o -name '*.kt' | wc -l) source files in the build"
