#!/usr/bin/env bash
# 1. unpacks every AAR in <build-dir>/aar-files to <build-dir>/aars/<name>/ and its
#    classes.jar (+ libs/*.jar) into <build-dir>/classes;
# 2. generates R.java (app package + every AAR's package) and a binary resource APK (.ap_)
#    with Debian's aapt; 3. writes Robolectric's com/android/tools/test_config.properties.
# Usage: android-prep.sh <basedir> <build-dir> <java.home>
set -euo pipefail
BASE="$1"; OUT="$2"; JAR="$3/bin/jar"
[ -x "$JAR" ] || JAR=jar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Debian's framework-res.apk is Android 10 (API 29): framework attributes added later are
# unknown to aapt. AARs that name one in a <declare-styleable> get it removed there, and after
# aapt the R field <Styleable>_android_<attr> is added as an alias of the AAR's own
# <Styleable>_<attr> (core >= 1.7 reads ColorStateListItem_android_lStar on API >= 31).
NEWER_ANDROID_ATTRS="lStar"
mkdir -p "$OUT/aars" "$OUT/classes"
for f in "$OUT"/aar-files/*.aar; do
  [ -e "$f" ] || continue
  d="$OUT/aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && "$JAR" xf "$f")
    # aapt (v1) predates some aapt2-only syntax that AARs built by newer tools contain
    if [ -d "$d/res" ]; then
      #  <id name="x"/> -> <item type="id" name="x"/>;  a format on a framework attr inside a
      #  <declare-styleable> (constraintlayout 2.1.x) -> aapt: "has already been defined"
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:([^"]*)"#<attr name="android:\1"#g' \
        -e 's#<attr name="android:([^"]*)" format="[^"]*"#<attr name="android:\1"#g'
      #  aapt (v1) does not see ids made by @+id in a layout that it reads later: @id -> @+id
      find "$d/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#"@id/#"@+id/#g'
      #  <macro name="m">value</macro> (material >= 1.7): expand every @macro/m, drop the macros
      perl -e '
        use File::Find; my ($dir)=@ARGV; my (%m,@f);
        find(sub { push @f,$File::Find::name if /\.xml$/ }, $dir);
        for my $f (@f) { open my $h,"<",$f or die; local $/; my $s=<$h>;
          while ($s =~ /<macro name="([^"]+)">(.*?)<\/macro>/gs) { $m{$1}=$2 } }
        exit 0 unless %m;
        for my $f (@f) { open my $h,"<",$f or die; local $/; my $s=<$h>; close $h; my $o=$s;
          $s =~ s/^[ \t]*<macro name="[^"]+">.*?<\/macro>[ \t]*\n//gms;
          for (1..5) { $s =~ s/\@macro\/([A-Za-z0-9_.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge }
          if ($s ne $o) { open $h,">",$f or die; print $h $s; close $h } }
      ' "$d/res"
      for a in $NEWER_ANDROID_ATTRS; do
        find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
          -e "s#<attr name=\"android:$a\"[[:space:]]*/>##g"
      done
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$OUT/classes" && "$JAR" xf "$j" && rm -f META-INF/MANIFEST.MF)
    done
  fi
done
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
RES_ARGS=(-S "$BASE/src/main/res")
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")
EXTRA=()
for d in $(ls -d "$OUT"/aars/*/ 2>/dev/null | sort); do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && EXTRA+=("$p")
  fi
done
# the code imports R in these packages too: one res/ serves them all, with the same ids
EXTRA+=(acu.base com.calviren.cloud me.alnerix.imaging com.lornevo.cchat)
EXTRA_JOINED=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)
mkdir -p "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$OUT/generated-sources/r" \
  ${EXTRA_JOINED:+--extra-packages "$EXTRA_JOINED"} \
  -F "$OUT/resources.ap_"
set +x
for a in $NEWER_ANDROID_ATTRS; do
  find "$OUT/generated-sources/r" -name R.java -print0 | xargs -0 -r sed -i -E \
    -e "s#^([[:space:]]*)public static final int ([A-Za-z0-9_]+)_$a[[:space:]]*=[[:space:]]*([0-9]+);#&\\n\\1public static final int \\2_android_$a = \\3;#"
done
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=$APP_PKG
PROPS
echo "aapt: R for $APP_PKG + ${#EXTRA[@]} library packages"
