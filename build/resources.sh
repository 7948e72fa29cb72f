#!/usr/bin/env bash
# Run by Maven at generate-sources: links the app's res with each AAR's res through Debian's aapt
# (R classes and target/app.ap_, which Robolectric reads), puts the AARs' classes and the compiled
# R classes in target/classes, and lays the rooted stand-in device's su where isRooted() looks.
set -euo pipefail
t=target
rm -rf $t/r && mkdir -p $t/r $t/classes
res=() packages=()
for aar in $t/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir "$d" && (cd "$d" && jar xf "../${aar##*/}")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "../../$d/classes.jar")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d $t/classes $(find $t/r -name R.java)
mkdir -p /system && ln -sfn "$PWD/stubs/device/bin" /system/xbin
