#!/usr/bin/env bash
# Makes sure every server the interaction service and its tests talk to answers on this machine:
# MariaDB (the SCC database), RabbitMQ (the agent console's bus), the Kafka stand-in broker and the
# IVR stand-in. What is down is started; then it waits until each port answers.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_for() {
  local name=$1 port=$2
  for _ in $(seq 1 90); do
    up "$port" && { echo "$name answers on port $port"; return 0; }
    sleep 1
  done
  echo "$name does not answer on port $port" >&2
  return 1
}

up 3306 || start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
up 5672 || rabbitmq-server -detached
up 9092 || "$here/kafka/start-kafka.sh"
if ! up 8090; then
  ivr_cp=$here/ivr/target/classpath.txt
  [ -s "$ivr_cp" ] || mvn -B -q -f "$here/ivr/pom.xml" dependency:build-classpath -Dmdep.outputFile="$ivr_cp"
  (cd "$here/.." && nohup java -cp "$(cat "$ivr_cp")" stubs/ivr/IvrStandIn.java 8090 stubs/ivr/scripts.json \
    > /tmp/interaction-ivr.log 2>&1 &)
fi

wait_for MariaDB 3306
wait_for RabbitMQ 5672
wait_for Kafka 9092
wait_for "IVR stand-in" 8090
