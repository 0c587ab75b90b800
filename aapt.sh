#!/usr/bin/env bash
# Build step (run by Maven in process-sources): unpacks the AAR dependencies' classes into target/classes
# and makes R with aapt from the app's resources and the AARs'.
set -e
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r && mkdir -p aar generated-sources/r classes
res=() packages=()
for file in aar-deps/*.aar; do
  dir=aar/$(basename "$file" .aar)
  unzip -qo "$file" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F app.apk
