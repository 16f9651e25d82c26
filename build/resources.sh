#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aar/{main,test}, puts their classes on the class paths, links the app's resources with
# theirs through Debian's aapt (R for every package, and the resource table), and writes the
# configuration that Robolectric reads.
# Arguments: the build directory (target) and framework-res.apk.
set -euo pipefail
T=$1
FRAMEWORK=$2
RES=()
PACKAGES=()
for scope in main test; do
  dest=$T/classes
  [ $scope = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # The test scope lists the main AARs too; those are on the main class path already.
    [ $scope = test ] && [ -e "$T/aar/main/$name.aar" ] && continue
    d=$T/aar/unpacked/$name
    rm -rf "$d" && mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # 11: the jar has no META-INF to leave out.
      unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]
    done
    [ $scope = main ] || continue
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    [ -d "$d/res" ] || continue
    # aapt v1 reads a few newer resource forms differently; rewrite the unpacked copies.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
    find "$d/res" \( -path '*/layout*' -o -path '*/xml*' -o -path '*/menu*' \) -name '*.xml' \
      -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
  done
done
mkdir -p "$T/generated-sources/r"
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${RES[@]}" \
  --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.syvevel.loadkaro
PROPS
