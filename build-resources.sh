#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aars (their classes
# into target/classes), links their resources with the app's through Debian's aapt2 into
# target/app.ap_, and writes R.java for the app and for every library package.
set -euo pipefail
root=$PWD t=$PWD/target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aar-res" "$t/classes" "$t/generated-sources/r"
libs=() packages=()
for aar in "$t"/aars/*.aar; do
  dir=$t/aar-res/$(basename "$aar" .aar)
  mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$t/classes" && jar xf "$jar"); fi
  done
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o "$dir.zip"
    libs+=(-R "$dir.zip")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt2 compile --dir "$root/src/main/res" -o "$t/aar-res/app.zip"
aapt2 link -o "$t/app.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest "$root/src/main/AndroidManifest.xml" --auto-add-overlay "${libs[@]}" \
  -R "$t/aar-res/app.zip" --java "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
