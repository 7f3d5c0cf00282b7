#!/bin/bash
# Resolves the Android libraries with Ivy into target/classes, and R with Debian's aapt.
set -e
cd "$(dirname "$0")"
sum=$(sha1sum prepare.sh)
[ "$(cat target/prepared 2>/dev/null)" = "$sum" ] && exit 0
rm -rf target/deps target/gen && mkdir -p target/deps target/gen target/classes
cat > target/deps/ivy.xml <<'XML'
<ivy-module version="2.0"><info organisation="ir.syrovia" module="app"/>
<dependencies defaultconfmapping="default->default">
<dependency org="org.jetbrains.kotlin" name="kotlin-stdlib" rev="2.1.0"/>
<dependency org="androidx.compose.material3" name="material3-android" rev="1.3.1"/>
<dependency org="androidx.activity" name="activity-compose" rev="1.9.3"/>
<dependency org="androidx.navigation" name="navigation-compose" rev="2.8.5"/>
<dependency org="org.jetbrains.kotlinx" name="kotlinx-coroutines-android" rev="1.9.0"/>
<dependency org="com.squareup.okhttp3" name="okhttp-urlconnection" rev="4.12.0"/>
<dependency org="androidx.compose.ui" name="ui-test-junit4-android" rev="1.7.6"/>
<override org="androidx\.compose\.(ui|foundation|animation|runtime|material)" module=".*" matcher="regexp" rev="1.7.6"/>
<override org="androidx.lifecycle" module=".*" matcher="regexp" rev="2.8.7"/>
<override org="org.jetbrains.kotlinx" module="kotlinx-coroutines-.*" matcher="regexp" rev="1.9.0"/>
</dependencies></ivy-module>
XML
java -cp "$1" org.apache.ivy.Main -warn -ivy target/deps/ivy.xml -confs default -types jar aar bundle -cachepath target/deps/cp.txt
unpack() { # a jar's classes, appending its service files
  unzip -Z1 "$1" | grep -qE 'kotlin_metadata$|kotlin-project-structure' && return
  unzip -qo "$1" -x 'META-INF/services/*' -d target/classes
  for s in $(unzip -Z1 "$1" 'META-INF/services/*' 2>/dev/null | grep -v '/$'); do
    mkdir -p target/classes/META-INF/services && unzip -p "$1" "$s" >> "target/classes/$s"
  done
}
res=() pkgs=()
for f in $(tr : ' ' < target/deps/cp.txt); do
  [[ $f == *.jar ]] && unpack "$f" && continue
  d=target/deps/$(basename "$f") && unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unpack "$j"; done
  [ -d "$d/res" ] && res+=(-S "$d/res") && find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/gen -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d target/classes $(find target/gen -name '*.java')
echo "$sum" > target/prepared
