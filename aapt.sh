#!/bin/bash
# Unpacks the AAR libraries that Maven copied to target/aar: their classes go into target/classes,
# and their resources and assets are compiled with the app's: R.java for every package, and the resource
# APK that Robolectric loads.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
res=(-S src/main/res)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# the app's own R packages beside the manifest's (every package that imports or resolves an R)
pkgs=(cc.alvador.chejinjia.common cc.alvador.chejinjia.h5 cc.alvador.chejinjia.home cc.alvador.chejinjia.launch
  cc.alvador.chejinjia.product cc.alvador.chejinjia.record cc.alvador.chejinjia.search cc.alvador.chejinjia.user
  cc.alvador.chejinjia.vehicle cc.alvador.chejinjia.appupdate cc.alvador.lib cc.alvador.lib.net.retrofit
  cc.alvador.lib.pay.wechat cc.alvador.lib.location.baidu cc.alvador.lib.share.alipay cc.alvador.lib.share.wechat)
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$aar")")
  mkdir -p target/aar-classes; (cd target/aar-classes && jar xf "../../$d/classes.jar" && for j in ../../"$d"/libs/*.jar; do [ -f "$j" ] && jar xf "$j"; done; true)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -f target/aar-classes/META-INF/*.kotlin_module
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
