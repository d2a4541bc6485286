#!/usr/bin/env bash
# Starts the program from the product that `mvn -B package` lays out in target/product:
#  1. the stand-in records server (stubs/server), when it is built and nothing answers
#     GET http://127.0.0.1:PORT/ofys/test/ok.gif;
#  2. Xvfb, when no DISPLAY is set;
#  3. the stand-in launcher (target/product/launcher/OfysLauncher.jar) copied to ~/.ofys/launcher/ (the
#     user area of config.ini, whose launcher the program runs to restart itself, switch the language or
#     make a shortcut), with start-ofys.sh (this start command) and ofys.pid (pids of this script and of
#     Equinox) beside it; the language the launcher stored there (launcher.properties) goes to Equinox as -nl;
#  4. Equinox with target/product/configuration and -Dca.ralvivio.ofys.server.url=http://127.0.0.1:PORT/
#     (the log shipping, ca.ralvivio.ofys.logs.url, the help pages, ca.ralvivio.ofys.help.url, and the keyset
#     service, ca.ralvivio.ofys.postalcode.url, go to the same local server).
#  0. before them, the message broker (Debian's rabbitmq-server) when it is installed and nothing answers on
#     MQ_HOST:MQ_PORT; the records server's notifications reach the program through it, and both get
#     -Dca.ralvivio.ofys.jmsserver.url=MQ_HOST -Dmq_port=MQ_PORT -Dmq_ssl=false when a broker answers.
# Usage: ./start.sh [Equinox arguments, e.g. -clean, or -console -noExit to inspect the bundles]
# Environment: OFYS_SERVER_PORT (PORT, default 8080), OFYS_JAVA_OPTS (more JVM options), JAVA_HOME,
# HOME (passed to Java as user.home: the user area is $HOME/.ofys), OFYS_MQ_HOST / OFYS_MQ_PORT (the broker,
# default 127.0.0.1:5672), OFYS_MQ_USER / OFYS_MQ_PASSWORD (the account a broker started here gets: the one
# the program's RabbitMqConnection logs in with).
set -euo pipefail

ROOT=$(cd "$(dirname "$0")" && pwd)
PRODUCT=$ROOT/target/product
PORT=${OFYS_SERVER_PORT:-8080}
URL=http://127.0.0.1:$PORT/
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
LOGS=$ROOT/target/logs
CORE=$(ls -d "$PRODUCT"/plugins/ca.ralvivio.ofys.core_* 2>/dev/null | head -1)
LAUNCHER=$(ls "$PRODUCT"/plugins/org.eclipse.equinox.launcher_*.jar 2>/dev/null | head -1)
if [ -z "$CORE" ] || [ -z "$LAUNCHER" ]; then
	echo "start.sh: no product in $PRODUCT; build it first with: mvn -B package" >&2
	exit 1
fi
mkdir -p "$LOGS"

children=()
cleanup() {
	for pid in "${children[@]}"; do kill "$pid" 2>/dev/null || true; done
	wait 2>/dev/null || true
	# The Erlang port mapper that the broker started here goes with it.
	[ -n "${own_epmd:-}" ] && epmd -kill >/dev/null 2>&1 || true
}
trap cleanup EXIT
trap 'exit 143' TERM INT HUP

# 0. The message broker: Debian's rabbitmq-server run by this user as node rabbit@localhost (its own Erlang
#    cookie, database and log under target/), AMQP on 127.0.0.1:MQ_PORT only; stopped when this script ends.
MQ_HOST=${OFYS_MQ_HOST:-127.0.0.1}
MQ_PORT=${OFYS_MQ_PORT:-5672}
mq_answers() { (exec 3<>"/dev/tcp/$MQ_HOST/$MQ_PORT") 2>/dev/null; }
RMQ=/usr/lib/rabbitmq/bin
if ! mq_answers && [ -x "$RMQ/rabbitmq-server" ] && [ "$MQ_HOST" = 127.0.0.1 ]; then
	MQ_BASE=$ROOT/target/rabbitmq
	mkdir -p "$MQ_BASE"
	export RABBITMQ_NODENAME=rabbit@localhost RABBITMQ_NODE_IP_ADDRESS=127.0.0.1 RABBITMQ_NODE_PORT=$MQ_PORT \
		RABBITMQ_MNESIA_BASE=$MQ_BASE/mnesia RABBITMQ_LOG_BASE=$LOGS/rabbitmq RABBITMQ_ENABLED_PLUGINS_FILE=$MQ_BASE/enabled_plugins
	epmd -names >/dev/null 2>&1 || own_epmd=1
	echo "start.sh: starting the message broker on $MQ_HOST:$MQ_PORT (log: $LOGS/rabbitmq)"
	HOME=$MQ_BASE "$RMQ/rabbitmq-server" > "$LOGS/rabbitmq-server.log" 2>&1 &
	children+=($!)
	for _ in $(seq 1 120); do mq_answers && break; sleep 0.5; done
	mq_user=${OFYS_MQ_USER:-ofysMqttWsLin}
	mq_password=${OFYS_MQ_PASSWORD:-MQ_PASSWORD_PLACEHOLDER}
	ctl() { HOME=$MQ_BASE "$RMQ/rabbitmqctl" -q -n "$RABBITMQ_NODENAME" "$@" >> "$LOGS/rabbitmq-server.log" 2>&1; }
	ctl add_user "$mq_user" "$mq_password" || ctl change_password "$mq_user" "$mq_password" || true
	ctl set_permissions -p / "$mq_user" '.*' '.*' '.*' || true
	unset RABBITMQ_NODENAME RABBITMQ_NODE_IP_ADDRESS RABBITMQ_NODE_PORT RABBITMQ_MNESIA_BASE RABBITMQ_LOG_BASE RABBITMQ_ENABLED_PLUGINS_FILE
fi
mq=()
if mq_answers; then
	mq=(-Dca.ralvivio.ofys.jmsserver.url="$MQ_HOST" -Dmq_port="$MQ_PORT" -Dmq_ssl=false)
else
	echo "start.sh: no message broker on $MQ_HOST:$MQ_PORT (apt-get install rabbitmq-server); no notifications between sessions" >&2
fi

answers() { curl -fs -o /dev/null --max-time 2 "${URL}ofys/test/ok.gif"; }

# 1. Stand-in records server: its Main (compiled by this build from stubs/server, or by a build of its
#    own), with the program's classes and libraries from the core bundle on the class path and
#    stubs/server/seed.json as its data.
if answers; then
	echo "start.sh: a records server answers on $URL"
else
	server_cp=
	for c in "$ROOT"/stubs/server/target/classes "$ROOT"/target/classes; do
		[ -f "$c/ca/ralvivio/ofys/stubserver/Main.class" ] && { server_cp=$c; break; }
	done
	for j in "$ROOT"/stubs/server/target/*.jar; do
		[ -z "$server_cp" ] && [ -f "$j" ] && unzip -l "$j" ca/ralvivio/ofys/stubserver/Main.class >/dev/null 2>&1 && server_cp=$j
	done
	if [ -n "$server_cp" ]; then
		echo "start.sh: starting the stand-in records server on port $PORT (log: $LOGS/stubserver.log)"
		"$JAVA" ${mq[@]+"${mq[@]}"} -cp "$server_cp:$CORE:$CORE/lib/*" ca.ralvivio.ofys.stubserver.Main "$PORT" "$ROOT/stubs/server/seed.json" \
			> "$LOGS/stubserver.log" 2>&1 &
		children+=($!)
		for _ in $(seq 1 60); do answers && break; sleep 0.5; done
		answers || echo "start.sh: the stand-in server does not answer yet on $URL (see $LOGS/stubserver.log)" >&2
	else
		echo "start.sh: nothing answers on $URL and stubs/server is not built; starting without a server" >&2
	fi
fi

# 2. A display: Xvfb when none is set.
if [ -z "${DISPLAY:-}" ]; then
	if command -v Xvfb >/dev/null; then
		n=${OFYS_XVFB_DISPLAY:-77}
		while [ -e /tmp/.X11-unix/X$n ] || [ -e /tmp/.X$n-lock ]; do n=$((n + 1)); done
		display=:$n
		Xvfb "$display" -screen 0 1600x1000x24 -nolisten tcp > "$LOGS/xvfb.log" 2>&1 &
		children+=($!)
		export DISPLAY=$display
		own_display=1
		sleep 1
		echo "start.sh: no DISPLAY set; started Xvfb on $DISPLAY"
	else
		echo "start.sh: no DISPLAY set and no Xvfb (apt-get install xvfb)" >&2
		exit 1
	fi
fi

# 3. The stand-in launcher in <user area>/launcher (the program looks for it beside its workspace), how
#    it starts the program again, and the language it stored.
INSTALL=$HOME/.ofys/launcher
nl=()
if [ -f "$PRODUCT/launcher/OfysLauncher.jar" ]; then
	mkdir -p "$INSTALL"
	cp "$PRODUCT/launcher/OfysLauncher.jar" "$INSTALL/"
	q() { printf "'%s'" "$(printf '%s' "$1" | sed "s/'/'\\\\''/g")"; }
	{
		echo '#!/bin/sh'
		echo '# Written by start.sh: how OfysLauncher.jar (the stand-in launcher) starts the program again.'
		echo "cd $(q "$ROOT") || exit 1"
		echo "export OFYS_SERVER_PORT=$(q "$PORT")"
		[ -n "${OFYS_JAVA_OPTS:-}" ] && echo "export OFYS_JAVA_OPTS=$(q "$OFYS_JAVA_OPTS")"
		[ -n "${JAVA_HOME:-}" ] && echo "export JAVA_HOME=$(q "$JAVA_HOME")"
		[ -n "${own_display:-}" ] && echo 'unset DISPLAY'
		echo "exec $(q "$ROOT/start.sh")"
	} > "$INSTALL/start-ofys.sh"
	chmod +x "$INSTALL/start-ofys.sh"
	lang=$(sed -n 's/^language=\([a-z][a-z]\)$/\1/p' "$INSTALL/launcher.properties" 2>/dev/null | tail -1 || true)
	[ -n "$lang" ] && nl=(-nl "$lang")
fi

# 3b. The stand-in browser program where CefHandler looks for it (<user area>/ofys-chrome/cefsimple.app/
#     Contents/MacOS/cefsimple on a machine that is not Windows); its MD5 goes to the program's check.
chrome=()
if [ -f "$PRODUCT/browser/cefsimple" ]; then
	B=$HOME/.ofys/ofys-chrome/cefsimple.app/Contents/MacOS
	mkdir -p "$B"
	cp "$PRODUCT"/browser/* "$B/"
	chrome=(-Dofys.chrome.mac.md5.exe="$(md5sum "$B/cefsimple" | cut -d' ' -f1)")
fi

# 4. Equinox on the product, through its Java launcher (which ends the JVM with the application's exit
#    code). Add -console -noExit to keep the framework and its console after the application ends.
#    Its pid and this script's go to ofys.pid, where the stand-in launcher waits for them to end.
#    -clearPersistedState: the workbench advisor keeps no state between runs (no save and restore),
#    so every start opens on the login perspective.
cd "$PRODUCT"
(
	[ -d "$INSTALL" ] && echo "$$ $BASHPID" > "$INSTALL/ofys.pid"
	exec "$JAVA" ${OFYS_JAVA_OPTS:-} -Duser.home="$HOME" -Dca.ralvivio.ofys.server.url="$URL" -Dca.ralvivio.ofys.logs.url="$URL" -Dofys.chrome.server="${URL}chrome/" ${chrome[@]+"${chrome[@]}"} ${mq[@]+"${mq[@]}"} \
		-Dca.ralvivio.ofys.help.url="${URL}help?" -Dca.ralvivio.ofys.postalcode.url="$URL" -Dca.ralvivio.ofys.drugref.url="${URL%/}" \
		-jar "$LAUNCHER" -configuration "$PRODUCT/configuration" -clearPersistedState -consoleLog ${nl[@]+"${nl[@]}"} "$@"
)
