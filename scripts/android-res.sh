#!/usr/bin/env bash
# Android build step for a Maven (no Gradle, no SDK) build. Called by exec-maven-plugin in generate-sources.
#   android-res.sh <basedir> <builddir> [framework-res.apk] [java.home]
# Needs: Debian packages aapt + android-framework-res, unzip; javac from the JDK running Maven.
# 1. unpacks classes.jar + libs/*.jar of every AAR that maven-dependency-plugin copied to
#    target/aar/{main,test} into target/classes resp. target/test-classes;
# 2. runs aapt (v1) over the app's res (+ public.xml pinning the hand-written R.java's ids of the resources
#    that exist in src/main/res; R.java entries without a resource are left out) and every
#    AAR's res -> target/aapt/resources.ap_, and R.java for every AAR package (--extra-packages);
# 3. checks that aapt's ids for the app's resources equal the hand-written R.java, drops aapt's app R.java,
#    compiles the androidx R classes into target/classes;
# 4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE=$1; T=$2; FW=${3:-/usr/share/android-framework-res/framework-res.apk}; JDK=${4:-${JAVA_HOME:-}}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
APP_R=$BASE/src/main/java/${APP_PKG//.//}/R.java
X=$T/aar-x; A=$T/aapt
rm -rf "$X" "$A"; mkdir -p "$X" "$A/gen" "$A/res" "$T/classes" "$T/test-classes"

# ---- 1. AARs -> class dirs; collect res dirs and package names
res_args=(); pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$X/$(basename "$aar" .aar)
    unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out"
    done
    if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then res_args+=(-S "$d/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
  done
done
# aapt v1 does not know aapt2's short form <id name="x"/>: rewrite to <item type="id" name="x"/>
find "$X" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
# Debian's framework-res.apk is API 29: android: attrs newer than that (e.g. androidx.core's android:lStar, API 31)
# are unknown to aapt -> drop them from <declare-styleable>/<item>; missing R fields are re-added in step 3.
known=$A/framework-attrs.txt
aapt dump resources "$FW" | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#.*/##' | sort -u > "$known"
for a in $(grep -rhoE '(attr|item) name="android:[A-Za-z0-9_]+"' "$X"/*/res/values* 2>/dev/null | sed -E 's/.*android:([A-Za-z0-9_]+)"/\1/' | sort -u | comm -23 - "$known"); do
  echo "android-res: dropping android:$a (not in $FW)"
  find "$X" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e "/<attr name=\"android:$a\"[[:space:]]*\/>/d" -e "/<item name=\"android:$a\">[^<]*<\/item>/d"
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# ---- 2. manifest for aapt + Robolectric: the app's, plus what androidx.compose.ui:ui-test-manifest would merge in
#         (createComposeRule() launches androidx.activity.ComponentActivity, which must be declared)
TEST_MANIFEST=$A/AndroidManifest.xml
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' "$MANIFEST" > "$TEST_MANIFEST"

# ---- app res + public.xml from the hand-written R.java (`public static int name = 0x...;`)
# Only R.java entries whose resource exists in src/main/res are pinned (and checked below).
# Existing resources as "type name-as-in-R real-name": files res/<type>[-qualifiers]/<name>.<ext>, and
# <tag name="..."> / <item type="..." name="..."> in res/values*/*.xml (styles: R name Foo_Bar <- Foo.Bar).
cp -r "$BASE/src/main/res/." "$A/res/"; mkdir -p "$A/res/values"
have_res=$A/app-res.txt
{
  for f in "$BASE"/src/main/res/*/*; do
    dir=$(basename "$(dirname "$f")"); t=${dir%%-*}; [ "$t" = values ] && continue
    n=$(basename "$f"); n=${n%%.*}; echo "$t $n $n"
  done
  cat "$BASE"/src/main/res/values*/*.xml 2>/dev/null | grep -oE '<[a-z-]+[^>]* name="[^"]+"' |
    sed -E -e 's/^<item[^>]* type="([a-z]+)"[^>]* name="([^"]+)"/\1 \2/' -e 's/^<([a-z-]+)[^>]* name="([^"]+)"/\1 \2/' \
           -e 's/^(string|integer)-array /array /' | awk '{ n = $2; gsub(/\./, "_", n); print $1, n, $2 }' || true
} | sort -u > "$have_res"
pinned=$A/pinned.txt
awk -v have="$have_res" '
  BEGIN { while ((getline l < have) > 0) { split(l, f, " "); real[f[1] "." f[2]] = f[3] } }
  /static final class/ { for (i = 1; i <= NF; i++) if ($i == "class") type = $(i+1); sub(/\{.*/, "", type) }
  /static (final )?int [A-Za-z0-9_]+ *= *0x/ {
    line = $0; sub(/.*static (final )?int /, "", line); split(line, kv, /[ =;]+/)
    k = type "." kv[1]
    if (k in real) print k "=" tolower(kv[2]), real[k]; else print "android-res: R." k " has no resource in src/main/res: not pinned" > "/dev/stderr" }
' "$APP_R" | sort > "$pinned"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  sed -E 's/^([^.]+)\.[^=]+=([^ ]+) (.*)$/    <public type="\1" name="\3" id="\2" \/>/' "$pinned"
  echo '</resources>'
} > "$A/res/values/public.xml"

aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$TEST_MANIFEST" -I "$FW" \
  -S "$A/res" "${res_args[@]}" \
  -F "$A/resources.ap_" -m -J "$A/gen" \
  --extra-packages "$extra" > "$A/aapt.log" 2>&1 || { cat "$A/aapt.log" >&2; echo "aapt failed" >&2; exit 1; }
grep -vE '^\s*$' "$A/aapt.log" || true

# ---- 3. check app ids, drop aapt's app R.java, compile the library R classes
GEN_APP_R=$A/gen/${APP_PKG//.//}/R.java
ids() { awk '/static final class/ { for (i=1;i<=NF;i++) if ($i=="class") t=$(i+1); sub(/\{.*/,"",t) }
             /static (final )?int [A-Za-z0-9_]+ *= *0x/ { l=$0; sub(/.*static (final )?int /,"",l); split(l,kv,/[ =;]+/); print t"."kv[1]"="tolower(kv[2]) }' "$1" | sort; }
missing=$(comm -23 <(cut -d' ' -f1 "$pinned") <(ids "$GEN_APP_R"))
[ -z "$missing" ] || { echo "ids in R.java differ from aapt's table:" >&2; echo "$missing" >&2; exit 1; }
rm -f "$GEN_APP_R"
# every field named in an AAR's R.txt must exist in the generated R classes (else NoSuchFieldError at run time):
# add the styleable indices dropped above, aliasing Foo_android_bar to Foo_bar.
one_r=$(find "$A/gen" -name R.java | head -1)
have=$(grep -ohE 'static final int [A-Za-z0-9_]+' "$one_r" | awk '{print $4}' | sort -u)
cat "$X"/*/R.txt 2>/dev/null | awk '$1=="int" && $2=="styleable" {print $3}' | sort -u | comm -23 - <(echo "$have") | while read -r f; do
  alias=$(echo "$f" | sed -E 's/_android_/_/')
  v=$(grep -oE "static final int $alias *= *[0-9]+" "$one_r" | head -1 | sed -E 's/.*= *//'); v=${v:-0}
  echo "android-res: adding missing R.styleable.$f = $v (alias of $alias)"
  find "$A/gen" -name R.java -print0 | xargs -0 sed -i -E "s/(public static final class styleable \{)/\1\n        public static final int $f = $v;/"
done
find "$A/gen" -name R.java > "$A/rfiles.txt"
javac_bin=javac; [ -n "$JDK" ] && [ -x "$JDK/bin/javac" ] && javac_bin=$JDK/bin/javac
"$javac_bin" -nowarn -encoding UTF-8 -d "$T/classes" @"$A/rfiles.txt" > "$A/javac.log" 2>&1 || { cat "$A/javac.log" >&2; exit 1; }

# ---- 4. Robolectric build-system config (read by org.robolectric.internal.DefaultManifestFactory)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$TEST_MANIFEST
android_resource_apk=$A/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-res: $(wc -l < "$pinned") app ids pinned, $(( ${#res_args[@]} / 2 )) AAR res dirs, $(echo "$extra" | tr ':' '\n' | wc -l) library R packages, $(stat -c %s "$A/resources.ap_") bytes in $A/resources.ap_"
