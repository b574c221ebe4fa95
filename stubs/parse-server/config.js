// Stand-in for the app's Parse backend: parse-server settings (./start runs parse-server with this file).
module.exports = {
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: 'MASTER_KEY',
  masterKeyIps: ['127.0.0.1', '::1'],
  databaseURI: 'postgres://postgres@127.0.0.1:5433/postgres',
  cloud: __dirname + '/cloud/main.js',
  serverURL: 'http://127.0.0.1:1337/parse',
  host: '127.0.0.1',
  port: 1337,
  mountPath: '/parse',
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
};
