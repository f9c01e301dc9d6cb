// Loads the rows of seed.json into the local stand-in backend (server.js) through parse-server's
// REST API, replacing the rows that its classes held. start.sh runs it.
const seed = require('./seed.json');

const url = 'http://localhost:1337/parse';
const headers = {
  'X-Parse-Application-Id': 'YOUR_PARSE_APPLICATION_ID',
  'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY || 'local-master-key',
  'Content-Type': 'application/json',
};

(async () => {
  for (const [className, rows] of Object.entries(seed)) {
    await fetch(`${url}/purge/${className}`, { method: 'DELETE', headers });
    for (const row of rows) {
      const res = await fetch(`${url}/classes/${className}`, { method: 'POST', headers, body: JSON.stringify(row) });
      if (!res.ok) {
        throw new Error(`${className}: ${await res.text()}`);
      }
    }
    console.log(`${className}: ${rows.length} rows`);
  }
})().catch(e => {
  console.error(e);
  process.exit(1);
});
