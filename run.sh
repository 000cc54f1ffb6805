#!/usr/bin/env bash
# Starts the server stand-in, the Bluetooth emulator service or the app in a MicroEmulator window.
#   bash run.sh server [port]        the messaging server stand-in on 127.0.0.1 (port 6669)
#   bash run.sh bluetooth            BlueCove's emulator service for phones in several windows (port 18090)
#   bash run.sh phone [n] [server]   phone n (own record stores) pointed at the server (127.0.0.1:6669)
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile jar:jar dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=$(cat target/cp.txt)
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=127.0.0.1 -Dbluecove.emu.rmiRegistryPort=18090"
case "${1:-phone}" in
  server) exec java -cp "target/classes:target/test-classes:$CP" server.MessagingServer "${2:-6669}" ;;
  bluetooth) exec java -Djava.rmi.server.hostname=127.0.0.1 -cp "$CP" com.intel.bluetooth.emu.EmuServer --port 18090 ;;
esac
PHONE=${2:-1}
JAR=target/mysend-1.0.jar
{ sed "s/^MySend-Server: .*/MySend-Server: ${3:-127.0.0.1:6669}/" src/main/resources/META-INF/MANIFEST.MF
  echo "MIDlet-Jar-URL: mysend-1.0.jar"
  echo "MIDlet-Jar-Size: $(stat -c %s $JAR)"; } > target/mysend.jad
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :77 -screen 0 1024x768x24 -nolisten tcp &
  export DISPLAY=:77
  sleep 1
fi
exec java -Duser.home="target/phone$PHONE" $BT -cp "$CP" org.microemu.app.Main --appclasspath $JAR unnamed.MySendMIDlet --propertiesjad target/mysend.jad
