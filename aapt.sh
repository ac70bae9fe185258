#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aar
# (classes into target/classes, test-only ones into target/test-classes), then has Debian's aapt
# build R.java and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res=(-S src/main/res -S stubs/res)
packages=()
unpack() { # unpack <aar dir> <relative aar path> <classes dir>
  local dir="$T/aar-x/${2%.aar}"
  mkdir -p "$dir"
  unzip -qo "$1/$2" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$3"
  done
  local package
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages+=("$package")
  # The androidx AARs clash with the support library's resources: their packages keep an R only.
  if [ -d "$dir/res" ] && [[ "$2" != androidx/* ]]; then res+=(-S "$dir/res"); fi
}

while read -r aar; do
  unpack "$T/aar/main" "$aar" "$T/classes"
done < <(cd "$T/aar/main" && find . -name '*.aar' | sed 's|^\./||' | sort)

while read -r aar; do
  [ -f "$T/aar/main/$aar" ] || unpack "$T/aar/test" "$aar" "$T/test-classes"
done < <(cd "$T/aar/test" && find . -name '*.aar' | sed 's|^\./||' | sort)

extra=$(printf '%s\n' "${packages[@]}" | grep -vx com.garmerio.ukipmedia | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res[@]}" -J "$T/generated-sources/r" -F "$T/app.ap_" --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garmerio.ukipmedia
EOF
