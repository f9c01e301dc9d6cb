// Stand-in for the app's hosted Parse backend, not part of the app: parse-server from npm on the
// PostgreSQL of this machine, served on http://localhost:1337/parse with the app id and client key
// that KGlobal passes. The master key is for seed.js only. start.sh starts it.
const { ParseServer } = require('parse-server');

ParseServer.startApp({
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'local-master-key',
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@localhost:5432/parse',
  serverURL: 'http://localhost:1337/parse',
  mountPath: '/parse',
  host: '127.0.0.1',
  port: 1337,
}).catch(() => process.exit(1));
