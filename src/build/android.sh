#!/bin/bash
# Android build steps that Maven has no plugin for; run by exec-maven-plugin.
#
#   android.sh main BASEDIR BUILD_DIR FRAMEWORK_RES      (phase generate-sources)
#     input : BUILD_DIR/aar-files/*.aar  (every compile/runtime AAR, copied there by
#             maven-dependency-plugin:copy-dependencies, file names <groupId>.<artifactId>-<version>.aar)
#     1. unzips each AAR into BUILD_DIR/aar/<file name>/
#     2. links src/main/res + every AAR's res/ with Debian's aapt against Debian's framework-res.apk:
#        R.java for the app package and for every library package that has resources
#        (--extra-packages) -> BUILD_DIR/generated-sources/aapt, and the binary resource apk
#        BUILD_DIR/aapt/resources.ap_ that Robolectric loads (test_config.properties: android_resource_apk)
#     3. unzips every AAR's classes.jar (and libs/*.jar) into BUILD_DIR/classes, so that javac and
#        surefire see the library classes (Maven never puts an .aar on a class path)
#
#   android.sh test BASEDIR BUILD_DIR                     (phase process-test-resources)
#     input : BUILD_DIR/test-aar-files/*.aar (test-only AARs, e.g. androidx.test:monitor from Robolectric)
#     unzips their classes.jar into BUILD_DIR/test-classes
set -euo pipefail
MODE=$1; BASEDIR=$2; BUILD=$3
FRAMEWORK_RES=${4:-/usr/share/android-framework-res/framework-res.apk}
shopt -s nullglob

# unzip_aar_classes AAR DEST: classes.jar and libs/*.jar of an AAR (already unzipped in dir AAR) into DEST
unzip_aar_classes() {
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    # unzip exits 11 (and prints a caution) when the exclude pattern matches nothing,
    # i.e. for a jar without META-INF/: that is not an error
    if [ -f "$j" ]; then
      unzip -qo "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ] || { echo "unzip failed: $j" >&2; exit 1; }
    fi
  done
  return 0
}

if [ "$MODE" = test ]; then
  mkdir -p "$BUILD/test-aar" "$BUILD/test-classes"
  for f in "$BUILD"/test-aar-files/*.aar; do
    d="$BUILD/test-aar/$(basename "$f" .aar)"
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    unzip_aar_classes "$d" "$BUILD/test-classes"
  done
  echo "[android.sh] test AAR classes -> $BUILD/test-classes"
  exit 0
fi

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

AAR_DIR=$BUILD/aar
GEN=$BUILD/generated-sources/aapt
APK=$BUILD/aapt/resources.ap_
CLASSES=$BUILD/classes
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml

rm -rf "$AAR_DIR" "$GEN" "$APK"
mkdir -p "$AAR_DIR" "$GEN" "$(dirname "$APK")" "$CLASSES"
for f in "$BUILD"/aar-files/*.aar; do
  d="$AAR_DIR/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
done

app_pkg=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
res_args=(-S "$BASEDIR/src/main/res")      # first -S wins: the app overrides libraries
pkgs=()
for d in "$AAR_DIR"/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # a library needs an R class of its own only if it has resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$p" ] && [ "$p" != "$app_pkg" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args=(-A "$BASEDIR/src/main/assets")

cmd=(aapt package -f -m --auto-add-overlay
     -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}"
     -J "$GEN" -F "$APK" --extra-packages "$extra")
echo "[android.sh] ${cmd[*]}"
"${cmd[@]}"

for d in "$AAR_DIR"/*; do unzip_aar_classes "$d" "$CLASSES"; done
echo "[android.sh] R.java for $app_pkg + $(printf '%s\n' "${pkgs[@]}" | sort -u | wc -l) library packages; resource apk $APK; AAR classes -> $CLASSES"
