#!/bin/bash
# Starts or stops the dispatch stand-in (stubs/server/DispatchServer.java) on 127.0.0.1:80 and :443.
#   stubs/server/run.sh start   compile, make the certificate and trust store once, start, wait until it answers
#   stubs/server/run.sh stop
# Files go to target/stubs: classes/, server.jks, truststore.jks (password changeit), uploads/, server.pid, server.log.
set -e
cd "$(dirname "$0")/../.."
T=target/stubs
GSON=$T/gson-2.10.1.jar
case "$1" in
start)
  "$0" stop
  mkdir -p $T/classes $T/uploads
  [ -f $GSON ] || mvn -B -q -Dstyle.color=never dependency:copy -Dartifact=com.google.code.gson:gson:2.10.1 -DoutputDirectory=$T
  javac -nowarn -d $T/classes -cp $GSON stubs/server/*.java
  if [ ! -f $T/server.jks ]; then
    rm -f $T/truststore.jks
    keytool -genkeypair -noprompt -keystore $T/server.jks -storepass changeit -keypass changeit -alias server \
      -keyalg RSA -keysize 2048 -validity 3650 -dname CN=dispatch.example \
      -ext SAN=dns:dispatch.example,dns:andws.fleetapp.example,dns:fleetapp.example,dns:maps.googleapis.com,dns:localhost,ip:127.0.0.1 2>>$T/keytool.log
  fi
  if [ ! -f $T/truststore.jks ]; then
    keytool -exportcert -keystore $T/server.jks -storepass changeit -alias server -rfc -file $T/server.cer >/dev/null 2>>$T/keytool.log
    keytool -importcert -noprompt -keystore $T/truststore.jks -storepass changeit -alias dispatch -file $T/server.cer 2>>$T/keytool.log
  fi
  nohup java -cp $T/classes:$GSON DispatchServer stubs/server/seed.json $T/uploads $T/server.jks >$T/server.log 2>&1 &
  echo $! >$T/server.pid
  for i in $(seq 100); do
    if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
      echo "dispatch stand-in started (pid $(cat $T/server.pid))"; exit 0
    fi
    kill -0 "$(cat $T/server.pid)" 2>/dev/null || break
    sleep 0.2
  done
  echo "dispatch stand-in did not start:" >&2; cat $T/server.log >&2; exit 1
  ;;
stop)
  if [ -f $T/server.pid ]; then
    kill "$(cat $T/server.pid)" 2>/dev/null || true
    rm -f $T/server.pid
  fi
  ;;
*)
  echo "usage: $0 start|stop" >&2; exit 2
  ;;
esac
