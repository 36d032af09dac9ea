#!/usr/bin/env bash
# Makes the AARs that Maven resolved usable by javac, kotlinc, aapt and Robolectric.
# The pom runs it (exec-maven-plugin, phase generate-sources) as
#   bash tools/android-resources.sh <project basedir> <project build directory>
# Reads   target/aar-files/<scope>/*.aar      (maven-dependency-plugin copy-dependencies, a folder per scope)
# Writes  target/aar/<artifact>-<version>/    each AAR unpacked, its res/ made readable for aapt v1
#         target/classes, target/test-classes the classes of every AAR's classes.jar and libs/*.jar
#                                             (compile/runtime AARs -> classes, test AARs -> test-classes)
#         target/generated-sources/r/         R.java of the app (all resources) and of every AAR package
#                                             with resources (its own symbols, final ids)
#         target/aapt/R.txt                   all final resource ids
#         target/resources.ap_                compiled resources + manifest + assets (Robolectric reads it)
# Needs   Debian's aapt and android-framework-res (apt-get install aapt android-framework-res), unzip, sed.
set -euo pipefail
BASE=$1
TARGET=$2
AAPT=${AAPT:-aapt}
FRAMEWORK=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
FILES=$TARGET/aar-files
OUT=$TARGET/aar
GEN=$TARGET/generated-sources/r

# AAR resources are written for aapt2 and API 3x; Debian's aapt is v1 and links against API 29.
# sanitize_res rewrites the forms it rejects (each rule was met in appcompat, core, material,
# constraintlayout or lifecycle; without them aapt stops with the error quoted):
#  1 <macro name="m">v</macro> + "@macro/m" (aapt2 only, material >= 1.7)  -> v written in place
#      "Found tag macro where item is expected"
#  2 folders qualified -v30 and up are dropped: they use framework resources API 29 lacks
#      "No resource found ... '@android:color/system_neutral1_1000'"; what only they define is left 0
#      in the library R (no library code was found to read those names)
#  3 values: <id name="x"/>                      -> <item type="id" name="x"/>
#      "Found tag id where item is expected"
#  4 values: <attr format="f" name="android:x"/> -> <attr name="android:x"/>
#      'Attribute "android:alpha" has already been defined'
#  5 values: <attr name="android:lStar"/> (API 31, androidx.core >= 1.7) -> <attr name="android_lStar" .../>
#      "In <declare-styleable> ColorStateListItem, unable to find attribute android:lStar"; the R field keeps
#      its name (ColorStateListItem_android_lStar), the attr is never set, core falls back to app:lStar
#  6 values: <dimen name="x">30%</dimen>         -> <item name="x" type="dimen" format="fraction">30%</item>
#      "Fraction types not allowed"
#  7 other XML: forward reference "@id/x"        -> "@+id/x"
#      "No resource found that matches the given name (at 'checkedButton' with value '@id/...')"
expand_macros() {
  local vals=$1/values/values.xml script
  [ -f "$vals" ] && grep -q '<macro name=' "$vals" || return 0
  script=$(mktemp)
  sed -n -E 's#^[[:space:]]*<macro name="([^"]+)">([^<~&\\]*)</macro>[[:space:]]*$#s~@macro/\1([^A-Za-z0-9_]|$)~\2\\1~g#p' "$vals" > "$script"
  sed -i -E '/^[[:space:]]*<macro name="[^"]+">[^<]*<\/macro>[[:space:]]*$/d' "$vals"
  for _ in 1 2 3; do   # a macro may name another
    { find "$1" -name '*.xml' -exec grep -l '@macro/' {} + || true; } | xargs -r sed -i -E -f "$script"
  done
  rm -f "$script"
  if grep -rq '@macro/\|<macro ' "$1"; then echo "android-resources: macros left in $1" >&2; return 1; fi
}
sanitize_res() {
  expand_macros "$1"
  find "$1" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  find "$1" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
    -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$OUT" "$TARGET/classes" "$TARGET/test-classes"

res_args=()
packages=()
lib_rtxt=()
shopt -s nullglob
for scope_dir in "$FILES"/*/; do
  scope=$(basename "$scope_dir")
  case $scope in
    compile|runtime) classes=$TARGET/classes ;;
    test) classes=$TARGET/test-classes ;;
    *) continue ;;   # provided/system AARs: none expected
  esac
  for aar in "$scope_dir"*.aar; do
    dir=$OUT/$(basename "$aar" .aar)
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      [ -d "$dir/res" ] && sanitize_res "$dir/res"
      touch "$dir/.unpacked"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ "$scope" = test ] && continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    # library code reads <its package>.R at run time: remember every AAR whose R.txt is not empty
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      packages+=("$pkg")
      lib_rtxt+=("$pkg=$dir/R.txt")
    fi
  done
done

asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

rm -rf "$GEN" && mkdir -p "$GEN" "$TARGET/aapt"
# -S: the app's res first (it wins a clash), then the libraries; --auto-add-overlay adds what only a
# later folder has. -I must be framework-res.apk: aapt can't read the android-all jar.
# --output-text-symbols writes the final ids of all resources to target/aapt/R.txt.
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$GEN" \
  --output-text-symbols "$TARGET/aapt" \
  -F "$TARGET/resources.ap_"

# An R class per library package, with that library's own symbols (its R.txt) and the app's final ids
# (what the Android Gradle plugin does; aapt --extra-packages would copy all ~10k symbols per package).
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  files=()
  for entry in "${lib_rtxt[@]}"; do [ "${entry%%=*}" = "$pkg" ] && files+=("${entry#*=}"); done
  out=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" -v out="$out" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); final[$2 " " $3] = v; next }
    {
      k = $2 " " $3
      if (k in seen) next
      seen[k] = 1
      if (!($2 in types)) { types[$2] = 1; order[++nt] = $2 }
      if (k in final) v = final[k]
      else { v = ($1 == "int[]") ? "{ }" : "0"; missing++ }
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n"
    }
    END {
      printf "/* Generated by tools/android-resources.sh from the AAR R.txt and target/aapt/R.txt. */\n" > out
      printf "package %s;\n\npublic final class R {\n  private R() {}\n", pkg > out
      for (i = 1; i <= nt; i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", order[i], order[i], body[order[i]] > out
      printf "}\n" > out
      if (missing) printf "android-resources: %s: %d symbols not in the final resources (left 0)\n", pkg, missing
    }' "$TARGET/aapt/R.txt" "${files[@]}"
done
echo "android-resources: R.java for the app + ${#packages[@]} library packages; $(( ${#res_args[@]} / 2 )) library res folders"
