#!/usr/bin/env bash
# Lays out the runnable product in <target>/product (run by `mvn package`, see pom.xml, after the
# maven-dependency-plugin has filled <target>/product-stage):
#   plugins/            Equinox, the Eclipse 4 workbench bundles and what they need (product-stage/platform),
#                       org.apache.batik.css (Batik CSS + SAC wrapped as one bundle: Central's jars have no
#                       OSGi headers), the core bundle ca.ralvivio.ofys.core (every compiled class and
#                       resource, the libraries on its Bundle-ClassPath) and one plug-in bundle per plug-in
#                       folder (its META-INF/MANIFEST.MF, plugin.xml and other root files).
#   configuration/config.ini   product/config.ini + osgi.bundles (start levels from product/start-levels.txt).
#   launcher/OfysLauncher.jar  the stand-in launcher (stubs/launcher) that start.sh installs.
#   browser/                   the stand-in browser program (stubs/browser) that start.sh installs.
set -euo pipefail

T=$(cd "$1" && pwd)
ROOT=$(cd "$(dirname "$0")/.." && pwd)
S=$T/product-stage
P=$T/product
PL=$P/plugins
CORE=ca.ralvivio.ofys.core
CORE_VERSION=1.0.0

rm -rf "$P" "$S/work"
mkdir -p "$PL" "$P/configuration" "$S/work"

# Header value of a manifest (file or jar), continuation lines joined.
header() {
	local src=$1 name=$2
	if [ -d "$src" ] || [[ "$src" == *.MF ]]; then
		[ -d "$src" ] && src=$src/META-INF/MANIFEST.MF
		tr -d '\r' < "$src"
	else
		unzip -p "$src" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r'
	fi | sed -e ':a' -e 'N' -e '$!ba' -e 's/\n //g' | sed -n "s/^$name: *//p" | head -1
}
bsn() { header "$1" Bundle-SymbolicName | cut -d';' -f1 | tr -d ' '; }

# Writes "Name: value" wrapped at 72 bytes as the manifest format requires.
mfline() {
	printf '%s: %s\n' "$1" "$2" | awk '{ s = $0; print substr(s, 1, 72); s = substr(s, 73);
		while (length(s) > 0) { print " " substr(s, 1, 71); s = substr(s, 72) } }'
}

# Java packages (dotted) of the directories under $1 that hold files; names that are not Java
# identifiers (e.g. "jquery-ui") cannot be exported and stay reachable only from inside the bundle.
packages() {
	(cd "$1" && find . -type f ! -path './META-INF/*' ! -path './lib/*' -printf '%h\n') | sed 's|^\./\?||' \
		| grep -v '^$' | sort -u | tr '/' '.' \
		| grep -E '^[A-Za-z_$][A-Za-z0-9_$]*(\.[A-Za-z_$][A-Za-z0-9_$]*)*$' || true
}

# 1. Eclipse run-time bundles, named <symbolic name>_<version>.jar as Equinox looks them up.
for j in "$S"/platform/*.jar; do
	cp "$j" "$PL/$(bsn "$j")_$(header "$j" Bundle-Version).jar"
done

# 2. org.apache.batik.css: required by org.eclipse.e4.ui.css.core (Require-Bundle), with the
#    org.w3c.css.sac packages (version 1.3) it imports.
W=$S/work/batik
mkdir -p "$W/META-INF" "$W/lib" "$S/work/batik-x"
cp "$S"/wrap/*.jar "$W/lib/"
for j in "$W"/lib/*.jar; do (cd "$S/work/batik-x" && unzip -qo "$j" '*.class' 2>/dev/null || true); done
exports=$(packages "$S/work/batik-x" | sed -E 's/^(org\.w3c\.css\.sac(\.helpers)?)$/\1;version="1.3.0"/' | paste -sd, -)
{
	mfline Manifest-Version 1.0
	mfline Bundle-ManifestVersion 2
	mfline Bundle-SymbolicName org.apache.batik.css
	mfline Bundle-Version 1.19.0
	mfline Bundle-Name "Apache Batik CSS (with SAC), wrapped from Maven Central"
	mfline Bundle-ClassPath "$(cd "$W" && ls lib/*.jar | paste -sd, -)"
	mfline Export-Package "$exports"
	mfline DynamicImport-Package '*'
} > "$W/META-INF/MANIFEST.MF"
(cd "$W" && jar --create --file "$PL/org.apache.batik.css_1.19.0.jar" --manifest META-INF/MANIFEST.MF lib)

# 3. Core bundle (a folder): the compiled classes and resources, libraries on its Bundle-ClassPath, every
#    package exported, Require-Bundle on the Eclipse bundles the code compiles against.
C=$PL/${CORE}_$CORE_VERSION
mkdir -p "$C/lib" "$C/META-INF"
cp -a "$T/classes/." "$C/"
rm -f "$C/META-INF/MANIFEST.MF"
cp "$S"/lib/*.jar "$C/lib/"
requires=$(for j in "$S"/eclipse/*.jar; do
	host=$(header "$j" Fragment-Host | cut -d';' -f1 | tr -d ' ')
	echo "${host:-$(bsn "$j")}"
done | sort -u | paste -sd, -)
{
	mfline Manifest-Version 1.0
	mfline Bundle-ManifestVersion 2
	mfline Bundle-SymbolicName "$CORE;singleton:=true"
	mfline Bundle-Version $CORE_VERSION
	mfline Bundle-Name "Core: all classes and resources of the program"
	mfline Bundle-RequiredExecutionEnvironment JavaSE-17
	mfline Bundle-ClassPath ".,$(cd "$C" && ls lib/*.jar | paste -sd, -)"
	mfline Require-Bundle "$requires"
	mfline Export-Package "$(packages "$C" | paste -sd, -)"
	mfline DynamicImport-Package '*'
} > "$C/META-INF/MANIFEST.MF"

# 4. One plug-in bundle per plug-in folder, from its META-INF/MANIFEST.MF and the folder's root files
#    (plugin.xml, plugin.properties, icons, html ...). An activator that is not compiled (yet) is left out.
for mf in "$ROOT"/ca.ralvivio.*/META-INF/MANIFEST.MF; do
	dir=$(dirname "$(dirname "$mf")")
	name=$(bsn "$mf")
	version=$(header "$mf" Bundle-Version)
	activator=$(header "$mf" Bundle-Activator)
	B=$S/work/$(basename "$dir")
	mkdir -p "$B"
	(cd "$dir" && find . -mindepth 1 -maxdepth 1 ! -name src ! -name target ! -name bin ! -name 'META-INF' ! -name '.*' \
		-exec cp -a {} "$B/" \;)
	if [ -n "$activator" ] && [ ! -f "$T/classes/${activator//.//}.class" ]; then
		echo "build-product: $(basename "$dir"): activator $activator is not compiled; bundle $name built without it" >&2
		tr -d '\r' < "$mf" | sed -e ':a' -e 'N' -e '$!ba' -e 's/\n //g' | grep -v '^Bundle-Activator:' > "$S/work/$name.MF"
	else
		tr -d '\r' < "$mf" > "$S/work/$name.MF"
	fi
	jar --create --file "$PL/${name}_$version.jar" --manifest "$S/work/$name.MF" -C "$B" .
done

# 5. configuration/config.ini: product/config.ini, then osgi.bundles = every bundle in plugins/ (except the
#    framework and its launcher) with its start level from product/start-levels.txt; the others are installed at the default
#    level and resolved, and those with a lazy activation policy start on their first class load.
{
	cat "$ROOT/product/config.ini"
	printf 'osgi.bundles='
	first=1
	for b in "$PL"/*; do
		n=$(bsn "$b")
		case $n in org.eclipse.osgi|org.eclipse.equinox.launcher) continue;; esac
		level=$(sed -e 's/#.*//' "$ROOT/product/start-levels.txt" | awk -v n="$n" '$1 == n { print $2 }')
		[ $first = 1 ] || printf ',\\\n  '
		first=0
		printf 'reference:file:%s%s' "$(basename "$b")" "${level:+@$level}"
	done
	printf '\n'
} > "$P/configuration/config.ini"

# 6. launcher/OfysLauncher.jar: the stand-in for the program's outside launcher (stubs/launcher), which
#    start.sh copies to <install>/launcher/ where the program runs it (restart, language, shortcut).
if [ -f "$T/classes/ca/ralvivio/ofys/stublauncher/Main.class" ]; then
	mkdir -p "$P/launcher"
	jar --create --file "$P/launcher/OfysLauncher.jar" --main-class ca.ralvivio.ofys.stublauncher.Main \
		-C "$T/classes" ca/ralvivio/ofys/stublauncher
fi

# 7. browser/: the stand-in for the outside browser program (stubs/browser): cefsimple (the program CefHandler
#    launches, a script), ofys-browser.jar and the SWT fragment it runs on; start.sh installs them in
#    <user area>/ofys-chrome/cefsimple.app/Contents/MacOS/ and passes the script's MD5 to the program.
if [ -f "$T/classes/ca/ralvivio/ofys/stubbrowser/Main.class" ]; then
	mkdir -p "$P/browser"
	jar --create --file "$P/browser/ofys-browser.jar" --main-class ca.ralvivio.ofys.stubbrowser.Main \
		-C "$T/classes" ca/ralvivio/ofys/stubbrowser
	cp "$(ls "$PL"/org.eclipse.swt.gtk.linux.*.jar | head -1)" "$P/browser/swt.jar"
	cat > "$P/browser/cefsimple" <<'SH'
#!/bin/sh
# Stand-in for the outside browser program: the SWT window of stubs/browser (ofys-browser.jar) on the URL given.
d=$(cd "$(dirname "$0")" && pwd)
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$d/ofys-browser.jar:$d/swt.jar" ca.ralvivio.ofys.stubbrowser.Main "$@"
SH
	chmod +x "$P/browser/cefsimple"
fi

echo "build-product: $P ($(ls "$PL" | wc -l) bundles)"
