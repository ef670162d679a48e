#!/bin/bash
# Builds the plug-in, lays out the IDE it runs in (host/runtime/target/eclipse) with the install area
# the plug-in reads, and starts the IDE workbench with the welcome page. Under xvfb-run when there is
# no display. Extra arguments go to the IDE (e.g. -data <workspace>).
set -e
cd "$(dirname "$0")/.."
if ! command -v xvfb-run >/dev/null || ! command -v xterm >/dev/null || ! command -v mupdf >/dev/null; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y xvfb xauth libgtk-3-0 xterm mupdf shared-mime-info desktop-file-utils
fi
mvn -B -q -f host/pom.xml install
mvn -B -q package -DskipTests
mvn -B -q -f host/runtime/pom.xml package
R=$PWD/host/runtime/target/eclipse
cp target/com.mounriver.project-*.jar $R/plugins/
# the install area: templates (a user adds them), the converter stand-in and the chip library
mkdir -p $R/template/wizard $R/ExTool $R/ProLib $R/configuration
cp stubs/converter/ConvertProject.exe $R/ExTool/ && chmod +x $R/ExTool/ConvertProject.exe
cp -r stubs/ProLib/. $R/ProLib/
list=""
for f in $R/plugins/*.jar; do
  case $(basename $f) in
    org.eclipse.osgi-[0-9]*|osgi.annotation-*|org.osgi.namespace.implementation-*|xml-apis-ext-*) continue;;
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) e="reference:file:$f@2:start";;
    org.eclipse.core.runtime-*) e="reference:file:$f@4:start";;
    *) e="reference:file:$f";;
  esac
  list="$list${list:+,}$e"
done
cat > $R/configuration/config.ini <<EOC
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.product=com.mounriver.project.product
eclipse.application=org.eclipse.ui.ide.workbench
EOC
run=(java -Xmx1g -Dosgi.install.area=file:$R/ -Dosgi.configuration.area=file:$R/configuration/
  -jar $R/plugins/org.eclipse.osgi-3.22.0.jar -product com.mounriver.project.product
  -data "${WORKSPACE:-$HOME/workspace}" -clean -consoleLog "$@")
export GDK_BACKEND=x11
if [ -z "$DISPLAY" ]; then exec xvfb-run -a -s "-screen 0 1400x900x24" "${run[@]}"; else exec "${run[@]}"; fi
