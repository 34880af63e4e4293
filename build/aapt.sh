#!/usr/bin/env bash
# Run by the pom in generate-sources: unpacks the AndroidX AARs that Maven copied to target/aar/{main,test}
# (their classes onto target/classes or target/test-classes) and runs Debian's aapt over src/main/res and the
# AARs' res, writing R.java for the app and each AAR package, and the resource apk Robolectric loads.
set -euo pipefail
FRAMEWORK_RES=$1
T=target
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r
res_args=() packages=()
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$T/classes
  case $aar in $T/aar/test/*) [ -e $T/aar/main/$name.aar ] && continue; dest=$T/test-classes ;; esac
  x=$T/aar/x/$name
  unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d $dest -x 'META-INF/*'
  done
  if [ -d "$x/res" ] && [ $dest = $T/classes ]; then
    # aapt v1 does not know AAPT2's <id name="x"/> in values XML
    find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$x/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
