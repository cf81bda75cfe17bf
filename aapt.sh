#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes beside the app's and runs
# Debian's aapt once: R for the app and every library, and the resource package Robolectric reads.
set -e
cd target
mkdir -p classes generated-sources/r
res= pkgs=
for aar in aar/*.aar; do
    d=${aar%.aar}
    mkdir -p $d && (cd $d && jar xf ../../$aar)
    [ ! -f $d/classes.jar ] || (cd classes && jar xf ../$d/classes.jar)
    if [ -d $d/res ]; then
        # aapt 1 rejects <id name="x"/>
        find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
        res="$res -S $d/res"
    fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages ${pkgs#:}
