#!/bin/sh
# Maven leaves AARs off the class path: unpack each AAR, bring its resources to a form that
# Debian's aapt reads, and let aapt merge them with the app's res into R and a resource apk.
# Run from target/ by the pom: aapt.sh <basedir> <framework-res.apk>
set -e
BASE=$1
for f in aar-files/*.aar; do d=aar/$(basename $f .aar); mkdir -p $d; (cd $d && jar xf ../../$f); done
for v in aar/*/res/values*/*.xml; do
  perl -0pi -e 's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g; s/(<attr name="android:[^"]*") format="[^"]*"/$1/g; s/<dimen name="([^"]+)">([\d.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g; s/<attr name="android:lStar"\s*\/>//g' $v
done
# Debian's framework-res.apk is API 29: drop what only newer versions use.
rm -rf aar/*/res/*-v3[0-9]*
perl -pi -e 's/"\@id\//"\@+id\//g' aar/*/res/layout*/*.xml
for d in aar/*/res; do
  if grep -q '<macro ' $d/values/values.xml 2>/dev/null; then
    perl -0pi -e 'BEGIN { local $/; open F, "<", "'$d'/values/values.xml"; $t = <F>; %m = $t =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g } s/\@macro\/([\w.]+)/$m{$1}/g; s/\s*<macro name="[^"]+">[^<]*<\/macro>//g' $(grep -rl -e '@macro/' -e '<macro ' $d)
  fi
done
S=''; P=''
for d in aar/*; do
  if [ -d $d/res ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages ${P#:} \
  -M $BASE/src/main/AndroidManifest.xml -S $BASE/src/main/res $S -A $BASE/src/main/assets \
  -I $2 -J generated-sources/r -F resources.ap_
