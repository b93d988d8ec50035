#!/usr/bin/env bash
# Stand-in broker: starts one real Kafka broker (KRaft, 127.0.0.1:9092) in the background, from
# Maven Central's org.apache.kafka:kafka_2.13, formatting its storage the first time.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
data=/tmp/interaction-kafka-data
cp_file=$here/target/classpath.txt
if [ ! -s "$cp_file" ]; then
  mvn -B -q -f "$here/pom.xml" dependency:build-classpath -Dmdep.outputFile="$cp_file"
fi
cp=$(cat "$cp_file")
if [ ! -f "$data/meta.properties" ]; then
  java -cp "$cp" kafka.tools.StorageTool format -t "$(java -cp "$cp" kafka.tools.StorageTool random-uuid)" \
    -c "$here/server.properties" > /dev/null
fi
nohup java -Xmx512m -cp "$cp" kafka.Kafka "$here/server.properties" > /tmp/interaction-kafka.log 2>&1 &
