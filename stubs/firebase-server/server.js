/*
 * Stand-in for the Firebase Realtime Database, which cannot be had here, for the tests and the
 * example. One HTTP server on 127.0.0.1 that answers the Admin SDK's OAuth token request
 * (POST /token, the service-account file's token_uri) with a fixed token, and hands WebSocket
 * upgrades to the npm package firebase-server, which accepts that token as an admin.
 *
 *   node server.js [PORT] [RULES_FILE]     (or FIREBASE_PORT, FIREBASE_RULES; port 9000 by default)
 *
 * RULES_FILE is a database rules file ({"rules": {...}}); without it every read and write is allowed.
 * The data lives in memory only. The line "listening on PORT" tells that the server is up.
 */
const fs = require('fs');
const http = require('http');
const FirebaseServer = require('firebase-server');

const SECRET = 'stand-in-token';
const port = Number(process.argv[2] || process.env.FIREBASE_PORT || 9000);
const rules = process.argv[3] || process.env.FIREBASE_RULES;

const server = http.createServer((req, res) => {
	req.resume();
	if (req.method === 'POST' && req.url === '/token') {
		res.writeHead(200, { 'Content-Type': 'application/json' });
		res.end(JSON.stringify({ access_token: SECRET, token_type: 'Bearer', expires_in: 3600 }));
	} else {
		res.writeHead(404);
		res.end();
	}
});

server.listen(port, '127.0.0.1', () => {
	const database = new FirebaseServer({ server }, 'localhost');
	database.setAuthSecret(SECRET);
	if (rules) {
		database.setRules(JSON.parse(fs.readFileSync(rules, 'utf8')));
	}
	console.log('listening on ' + server.address().port);
});
