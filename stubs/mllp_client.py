#!/usr/bin/env python3
"""Stand-in for the query clients (CDS, RDV, CHDR): sends one HL7 message over MLLP and prints the
reply, segments on their own lines.

    python3 stubs/mllp_client.py PORT 'MSH|...\\rSPR|...\\r'     (host 127.0.0.1; \\r ends a segment)
"""
import socket
import sys

port, message = int(sys.argv[1]), sys.argv[2].replace('\\r', '\r')
with socket.create_connection(('127.0.0.1', port), timeout=30) as s:
    s.sendall(b'\x0b' + message.encode() + b'\x1c\r')
    reply = b''
    while not reply.endswith(b'\x1c\r'):
        data = s.recv(4096)
        if not data:
            break
        reply += data
print(reply.strip(b'\x0b\x1c\r').decode().replace('\r', '\n'))
