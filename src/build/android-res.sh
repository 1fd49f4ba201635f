#!/usr/bin/env bash
# Makes R.java and the resource apk with Debian's aapt from src/main/res and the AARs' res,
# unpacks the AARs' classes into target/classes (test AARs: target/test-classes) and tells
# Robolectric where the manifest and resources are (test_config.properties).
set -euo pipefail
base=$1
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets"
rm -rf "$t/aar-x" "$t/res-app"; mkdir -p "$t/aar-x"
for kind in main test; do
  dest=$t/classes; [ $kind = test ] && dest=$t/test-classes
  for a in "$t/aar/$kind"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar); x=$t/aar-x/$n
    unzip -qq -o "$a" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qq -o "$x/classes.jar" -d "$dest"
    for j in "$x"/libs/*.jar; do [ -e "$j" ] && unzip -qq -o "$j" -d "$dest"; done
  done
done
perl "$base/src/build/aapt1-compat.pl" "$t/aar-x"/*/res
cp -r "$base/src/main/res" "$t/res-app"
graphs=()
if [ -d "$t/res-app/navigation" ]; then
  mkdir -p "$t/res-app/xml"
  for g in "$t/res-app/navigation"/*.xml; do graphs+=("$(basename "$g" .xml)"); mv "$g" "$t/res-app/xml/"; done
  rmdir "$t/res-app/navigation"
  grep -rl '@navigation/' "$t/res-app" | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
perl "$base/src/build/aapt1-compat.pl" "$t/res-app"
pkgs=(); sargs=(-S "$t/res-app")
for x in "$t/aar-x"/*/; do
  x=${x%/}
  [ -s "$x/R.txt" ] && [ -f "$x/AndroidManifest.xml" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && sargs+=(-S "$x/res")
done
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${sargs[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
r=$t/generated-sources/r/com/dalteno/sambaplayer/R.java
if [ ${#graphs[@]} -gt 0 ]; then
  { sed '$d' "$r"; echo "    public static final class navigation {"
    for g in "${graphs[@]}"; do echo "        public static final int $g = xml.$g;"; done
    echo "    }"; echo "}"; } > "$r.new" && mv "$r.new" "$r"
fi
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
EOT
