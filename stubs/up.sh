#!/usr/bin/env bash
# Brings up the stand-ins that the program and its tests need, on this machine only:
#  - the SIA database: the real Firebird 3 server from Debian's packages on localhost:3050, with
#    two databases recreated from the stand-in schemas and sample data in stubs/sia7 and stubs/sia8;
#  - the e-Sfinge stand-in (stubs/esfinge), when present, on localhost:${ESFINGE_PORT:-8089}.
# Settings: SIA_DB_PASSWORD (SYSDBA's password, default masterkey), ESFINGE_PORT.
# Safe to run again: the databases are recreated and the e-Sfinge stand-in is restarted.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
pw=${SIA_DB_PASSWORD:-masterkey}
data=/var/lib/firebird/3.0/data
pwfile=/etc/firebird/3.0/SYSDBA.password

if ! command -v isql-fb >/dev/null || [ ! -x /usr/sbin/fbguard ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq firebird3.0-server firebird3.0-utils >/dev/null
fi
# The package sets a random SYSDBA password; set it to the setting once, in embedded mode while
# the server is stopped.
if ! grep -qx "ISC_PASSWORD=\"$pw\"" "$pwfile"; then
  /etc/init.d/firebird3.0 stop >/dev/null || true
  echo "alter user SYSDBA password '$pw'; commit;" | isql-fb -q -b -user SYSDBA /var/lib/firebird/3.0/system/security3.fdb
  sed -i "s/^ISC_PASSWORD=.*/ISC_PASSWORD=\"$pw\"/" "$pwfile"
fi
pidof fbguard >/dev/null || /etc/init.d/firebird3.0 start >/dev/null
for _ in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null && break; sleep 1; done

for v in sia7 sia8; do
  # Closes the connections of a program still running, so the file can be recreated.
  [ -f "$data/$v.fdb" ] && gfix -user SYSDBA -password "$pw" -shut full -force 0 "localhost:$data/$v.fdb" || true
  rm -f "$data/$v.fdb"
  echo "create database 'localhost:$data/$v.fdb' user 'SYSDBA' password '$pw' default character set UTF8;" | isql-fb -q -b
  for f in "$here/$v"/*.sql; do isql-fb -q -b -user SYSDBA -password "$pw" -i "$f" "localhost:$data/$v.fdb"; done
done
echo "SIA stand-in ready: $data/sia7.fdb and $data/sia8.fdb on localhost:3050"

if [ -f "$here/esfinge/server.js" ]; then
  port=${ESFINGE_PORT:-8089}
  pidfile=/tmp/esfinge-stub.pid
  [ -f "$pidfile" ] && kill "$(cat "$pidfile")" 2>/dev/null || true
  ESFINGE_PORT=$port nohup node "$here/esfinge/server.js" >/tmp/esfinge-stub.log 2>&1 &
  echo $! >"$pidfile"
  for _ in $(seq 30); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.5; done
  echo "e-Sfinge stand-in ready on localhost:$port"
fi
