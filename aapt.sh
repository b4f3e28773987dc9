#!/usr/bin/env bash
# Puts the classes of the AARs in target/aar on the class path and links their res/ with the
# app's into target/app.ap_ (which Robolectric loads) and R classes for each package.
set -e
cd "$(dirname "$0")/target"
res=() pkgs=id.liga.fantasia
for aar in aar/*/*.aar; do
  d=${aar%.aar}
  unzip -qo "$aar" -d "$d"
  [[ $aar == aar/test/* ]] && { unzip -qo "$d/classes.jar" -d test-classes; continue; }
  unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
mkdir -p r
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_
