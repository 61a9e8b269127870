#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# dependency:build-classpath listed, puts their classes on the class path, merges the library
# manifests into the app's and links every resource with Debian's aapt into the R sources and the
# resource APK that Robolectric reads.
# Arguments: the build directory, then the class path that holds manifest-merger.
set -euo pipefail
target=$1
merger_cp=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

main=$(tr ':' '\n' < "$aars/main.txt")
libs=()
packages=()
res_args=()
for aar in $(tr ':' '\n' < "$aars/all.txt"); do
  dir=$aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    # aapt v1 rejects <id name="x"/> in values: it wants <item type="id" name="x"/>.
    if [ -d "$dir/res" ]; then
      { grep -rlE '<id name=' "$dir/res" --include='*.xml' || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    fi
  fi
  out=$target/test-classes
  if grep -qxF "$aar" <<< "$main"; then
    out=$target/classes
    libs+=("$dir/AndroidManifest.xml")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.viewpager's R ships with the sources.
    if [ "$package" != androidx.viewpager ] && { [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; }; then
      packages+=("$package")
    fi
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
  done
done

merged=$aars/AndroidManifest.xml
java -cp "$merger_cp" com.android.manifmerger.Merger --main "$root/src/main/AndroidManifest.xml" \
  --libs "$(IFS=:; echo "${libs[*]}")" --property PACKAGE=com.symetra.esrb --out "$merged"

aapt package -f -m --auto-add-overlay -M "$merged" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" -J "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$merged
android_resource_apk=$target/resources.ap_
android_custom_package=com.symetra.esrb
PROPS
