#!/usr/bin/env bash
# Android resources for the Maven build (run by exec-maven-plugin in generate-sources):
# - unpacks each AAR that Maven copied to target/aars and puts its classes.jar on the class path (extracted into target/classes),
# - makes the R classes (the app's and each AAR's) and the resource apk with Debian's aapt,
# - writes Robolectric's test_config.properties, which names that apk and the manifest.
set -euo pipefail
base=$1
target=$2
aars=$target/aars
gen=$target/generated-sources/r
res=$target/aar-res
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$gen" "$res"
mkdir -p "$gen" "$res" "$target/classes"

resargs=()
pkgs=()
# assets: the app's own and each AAR's (libphonenumber reads its metadata from them), in one folder for aapt
assets=$target/assets-merged
rm -rf "$assets"; mkdir -p "$assets"
if [ -d "$base/src/main/assets" ]; then cp -r "$base/src/main/assets/." "$assets/"; fi
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar"); fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$target/classes" && unzip -qo "$jar" -x 'META-INF/*'); fi
  done
  if [ -d "$dir/assets" ]; then cp -rn "$dir/assets/." "$assets/"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -1)
  if [ -n "$pkg" ] && [[ " ${pkgs[*]-} " != *" $pkg "* ]]; then pkgs+=("$pkg"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$res/$name"
    # resources for API 30 and later (e.g. values-v31) name attributes that Debian's aapt doesn't know
    find "$res/$name" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    # Debian's aapt reads <item type="id" name="x"/> but not the newer <id name="x"/>
    { grep -rl '<id name=' "$res/$name" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    # nor a format given again to a framework attribute, nor an @id/ that a layout declares further down
    { grep -rl 'name="android:' "$res/$name" || true; } | xargs -r sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g'
    { grep -rl '"@id/' "$res/$name" --include='*.xml' || true; } | xargs -r sed -i -E 's#"@id/#"@+id/#g'
    resargs+=(-S "$res/$name")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]-}")
aapt package -f -m --auto-add-overlay \
  -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" \
  ${extra:+--extra-packages "$extra"} -A "$assets" -I "$framework" -F "$target/resources.apk"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=enr.transit.maf
PROPS
