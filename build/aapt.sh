#!/usr/bin/env bash
# Run by Maven (generate-sources): explodes the AAR dependencies that copy-dependencies put in
# target/aar-main (runtime) and target/aar-test (test only), puts their classes on the class paths,
# makes R and the resource table with Debian's aapt, and writes Robolectric's test_config.properties.
# Optional $1: another folder for R.java (a check run; then nothing else is written).
set -euo pipefail
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
R_OUT=${1:-$T/generated-sources/r}
if [ -z "${1:-}" ]; then
  rm -rf "$T/exploded" "$T/extra-res" "$T/assets"
  mkdir -p "$T/exploded" "$T/classes" "$T/test-classes/com/android/tools" "$T/extra-res/values" "$T/assets"
  for aar in "$T"/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    if [ -f "$T/aar-main/$name.aar" ]; then dir=$T/exploded/$name; out=$T/classes; else dir=$T/exploded-test/$name; out=$T/test-classes; fi
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
    done
    [ -d "$dir/assets" ] && [ "$out" = "$T/classes" ] && cp -r "$dir/assets/." "$T/assets/"
  done
  # aapt v1 reads neither <id name=.../> nor a format on android: attributes inside declare-styleable.
  find "$T"/exploded/*/res -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
  [ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
  { echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$T"/exploded/*/res | sed 's#@+id/##' | sort -u \
      | sed 's#.*#  <item type="id" name="&"/>#'
    echo '</resources>'; } > "$T/extra-res/values/ids.xml"
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/generated-sources/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.ixbevan.lms.hybridmerchant
PROPS
fi
args=(-S src/main/res)
packages=()
for dir in "$T"/exploded/*; do
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # The old support libraries that the date picker needs repeat androidx's resources: R only.
  [ -d "$dir/res" ] && [[ $package != android.support.* ]] && args+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$package")
done
mkdir -p "$R_OUT"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${args[@]}" \
  -S "$T/extra-res" -A "$T/assets" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$R_OUT" -F "$R_OUT/../resources.ap_"
