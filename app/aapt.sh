# Makes R (target/generated-sources/r) and the resource APK (target/resources.ap_) with Debian's aapt over
# src/main/res and the AARs' res, and points Robolectric at them (test_config.properties).
set -e
cd "$(dirname "$0")"
T=target; M=../src/main; RES=""; PK=""
for d in ../libs/target/aar/*/; do
  if [ -d "$d/res" ]; then
    grep -rl "<id " "$d/res" | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
    RES="$RES -S $d/res"; PK="$PK:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M $M/AndroidManifest.xml -S $M/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${PK#:} -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$(cd $M && pwd)/AndroidManifest.xml" \
  > $T/test-classes/com/android/tools/test_config.properties
