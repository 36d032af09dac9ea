#!/usr/bin/env bash
# Lists R.<type>.<name> (the app's R, not android.R) referenced by the scoped sources (all .java/.kt under
# src/main/java except piece files X.N.java / X.N.kt) and by src/main/res + the manifest, then checks each
# against target/aapt/R.txt (written by the build).  Usage: bash tools/check-resource-refs.sh [worktree, default .] [list]
cd "${1:-.}"
mkdir -p "${TMPDIR:-/tmp}/resource-refs"
TYPES='string|color|dimen|drawable|anim|animator|menu|style|array'
{
find src/main/java \( -name '*.java' -o -name '*.kt' \) | grep -vE '\.[0-9]+\.(java|kt)$' \
 | xargs perl -ne 'while (/(?<![A-Za-z0-9_.])(?:quadetra\.android\.app\.)?R\.('"$TYPES"')\.([A-Za-z0-9_]+)/g) { print "$1.$2\n" }'
grep -rhoE '@('"$TYPES"')/[A-Za-z0-9_.]+' src/main/res src/main/AndroidManifest.xml | sed -E 's#^@##; s#/#.#; s#\.#_#2g'
} | sort -u > ${TMPDIR:-/tmp}/resource-refs/refs.txt
if [ "$2" = list ]; then cat ${TMPDIR:-/tmp}/resource-refs/refs.txt; exit 0; fi
[ -f target/aapt/R.txt ] || { echo "no target/aapt/R.txt: build first"; exit 2; }
awk '{print $2"."$3}' target/aapt/R.txt | sort -u > ${TMPDIR:-/tmp}/resource-refs/have.txt
missing=$(comm -23 ${TMPDIR:-/tmp}/resource-refs/refs.txt ${TMPDIR:-/tmp}/resource-refs/have.txt)
echo "referenced: $(wc -l < ${TMPDIR:-/tmp}/resource-refs/refs.txt) ($(cut -d. -f1 ${TMPDIR:-/tmp}/resource-refs/refs.txt | sort | uniq -c | tr -s ' ' | tr '\n' ','))"
echo "missing: $(printf '%s' "$missing" | grep -c .)"
printf '%s\n' "$missing" | grep .
exit 0
