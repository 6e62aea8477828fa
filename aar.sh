#!/bin/sh
# Called by pom.xml after copy-dependencies put every AAR in target/aar: AAR classes go to target/classes;
# one aapt (v1) run over app + AAR res writes R for the app and each library package and the resource apk
# that Robolectric's binary mode reads via test_config.properties.
set -e
T=$PWD/target S= P=
mkdir -p $T/r $T/test-classes/com/android/tools
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
# aapt v1 predates the <id name=".."/> shorthand used by newer AARs
sed -i 's/<id name=/<item type="id" name=/' $(find $T/aar -path '*/res/values*.xml')
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J $T/r -F $T/res.apk
javac -nowarn -d $T/classes $(find $T/r -name R.java)
echo android_resource_apk=$T/res.apk > $T/test-classes/com/android/tools/test_config.properties
