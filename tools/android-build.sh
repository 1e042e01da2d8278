#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class paths and runs
# Debian's aapt for the R sources and the resource APK that Robolectric reads (with the tests' assets).
#   $1: the build directory (target)
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"

runtime=$(tr ':' '\n' < "$T/aars-runtime.txt" | grep -v '^$' || true)
all=$(tr ':' '\n' < "$T/aars-test.txt" | grep -v '^$' || true)

res_args=() packages=()
for aar in $all; do
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    # aapt v1 reads no <id name="x"/> in values
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*/values*' \
      -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    if grep -qxF "$aar" <<< "$runtime"; then out="$T/classes"; else out="$T/test-classes"; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$out" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "com.dalvaren.view:com.shared.resources${packages[*]:+:${packages[*]}}")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$B/src/main/res" -A "$B/src/test/assets" "${res_args[@]}" --extra-packages "$extra" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
