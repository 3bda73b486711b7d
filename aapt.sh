#!/usr/bin/env bash
# Run by Maven (generate-sources, after copy-dependencies): unpacks the AARs, puts their classes on the
# class path, links the app's and the libraries' resources with Debian's aapt into R.java files and the
# resource apk, and tells Robolectric where they are.
# AAPT_CHECK=<dir> bash aapt.sh only links the resources again into <dir> (after one full build).
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "aapt.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

unpack() { # unpack <aar dir> <out dir> <classes dir>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); out=$2/$name
    [ -d "$out" ] && continue
    mkdir -p "$out"; (cd "$out" && jar xf "$aar")
    [ -f "$out/classes.jar" ] && (cd "$3" && jar xf "$out/classes.jar" && rm -f META-INF/MANIFEST.MF)
    if [ -d "$out/res" ]; then
      r=$t/aar-res/$name; rm -rf "$r"; mkdir -p "$r"; cp -r "$out/res" "$r/"
      find "$r" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find "$r" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
}

if [ -z "${AAPT_CHECK:-}" ]; then
  mkdir -p "$t/classes" "$t/test-classes" "$t/aars" "$t/test-aars" "$t/aar-res"
  unpack "$t/aar-files" "$t/aars" "$t/classes"
  unpack "$t/test-aar-files" "$t/test-aars" "$t/test-classes"
  gen=$t/generated-sources/aapt; apk=$t/resources.ap_
else
  gen=$AAPT_CHECK/gen; apk=$AAPT_CHECK/resources.ap_
fi

pkgs=$(for m in "$t"/aars/*/AndroidManifest.xml; do sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$m" | head -1; done | sort -u | paste -sd: -)
res=(-S src/main/res)
for r in "$t"/aar-res/*/res; do res+=(-S "$r"); done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$fw" --extra-packages "$pkgs" -J "$gen" -F "$apk"

if [ -z "${AAPT_CHECK:-}" ]; then
  mkdir -p "$t/test-classes/com/android/tools" "$t/aapt-assets"
  a=$base/src/main/assets; [ -d "$a" ] || a=$t/aapt-assets
  cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$a
android_custom_package=cny.sency.com.senayancity
PROPS
fi
