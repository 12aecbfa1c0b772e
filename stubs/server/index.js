// Stand-in for the app's backend (Parse Server + cloud code + live-update socket + REST endpoints).
// This part: the process — Parse Server on /parse with the class schemas, the socket.io server on
// /socket.io and the REST endpoints (/upload, /existingUserToken), all on one express app and port,
// listening on 127.0.0.1 only.
'use strict';

const fs = require('fs');
const path = require('path');
const http = require('http');
const express = require('express');
const Busboy = require('busboy');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const { Server: SocketServer } = require('socket.io');
const lib = require('./lib');

const { config, M, pointer, normEmail } = lib;

// ---- class schemas: every key the app queries must exist as a column (PostgreSQL answers queries
// on a missing column with no rows). Reads need a signed-in user; classes the app never writes are
// master-key-only for writes (plan, subscription and power-up state change only through tests).
const t = (type, targetClass) => (targetClass ? { type, targetClass } : { type });
const S = t('String'), N = t('Number'), B = t('Boolean'), D = t('Date'), A = t('Array'), O = t('Object');
const P = c => t('Pointer', c);
const auth = { requiresAuthentication: true };
const clp = (write, addField) => ({
  find: auth, get: auth, count: auth, create: write ? auth : {}, update: write ? auth : {},
  delete: {}, addField: addField ? auth : {}, protectedFields: {},
});
const pub = { '*': true };
const masterOnly = { find: {}, get: {}, count: {}, create: {}, update: {}, delete: {}, addField: {}, protectedFields: {} };
const schemas = [
  { className: '_User', classLevelPermissions: { find: pub, get: pub, count: pub, create: pub, update: pub, delete: pub, addField: pub, protectedFields: { '*': ['email'] } }, fields: { firstName: S, lastName: S, timezone: S, signedUpVia: S, disableTrackingUsage: B, referrer: S, clockFormat: S, timesheetTimeFormat: S, reportTimeFormat: S } },
  { className: 'Company', classLevelPermissions: clp(false), fields: {
    name: S, clientBillingCurrency: S, phone: S, staffNumber: N, industry: N, usages: A, devices: A, enableWeeklyAlerts: B,
    isFreePlan: B, subscriptionCancelled: B, firstWeekday: N, sortByFirstName: B, owner: P('_User'), archivedAt: D, geoFences: t('Relation', 'GeoFence') } },
  { className: 'Person', classLevelPermissions: clp(true, true), fields: {
    company: P('Company'), user: P('_User'), firstName: S, lastName: S, email: S, mobilePhone: S, passcode: S, role: S,
    permissionFlags: N, lastTimeEntry: P('TimeEntry'), geoFences: A, archivedAt: D, canonicalFirstName: S, canonicalLastName: S,
    providerData: O, clients: A, activities: A, timeTrackingDisabled: B, managedMembers: t('Relation', 'Person'),
    imageUrl: S, thumbnailUrl: S, isPersonDataEditable: B } },
  { className: 'Activity', classLevelPermissions: clp(false), fields: { company: P('Company'), name: S, color: S, clients: A, isBillable: B, isBillableToAnyClient: B, archivedAt: D } },
  { className: 'Client', classLevelPermissions: clp(false), fields: { company: P('Company'), name: S, archivedAt: D } },
  { className: 'GeoFence', classLevelPermissions: clp(false), fields: { company: P('Company'), name: S, address: S, location: t('GeoPoint'), radiusInMeters: N, archivedAt: D } },
  { className: 'PowerUp', classLevelPermissions: clp(false), fields: { company: P('Company'), powerUpId: S, isEnabled: B, settings: O } },
  { className: 'TimeEntry', classLevelPermissions: clp(true, true), fields: {
    action: N, activity: P('Activity'), client: P('Client'), company: P('Company'), creator: P('Person'), person: P('Person'),
    date: D, hiddenAt: D, image: t('File'), imageLocalPath: S, imagePending: B, imageUrl: S, thumbnailUrl: S, location: O,
    locationAddress: S, meta: O, notes: S, timestamp: N, updateNotes: S, faceAreaRect: A } },
  { className: 'ActionLog', classLevelPermissions: clp(false), fields: { relatedObjectId: S, date: D, payload: O, company: P('Company') } },
  { className: 'Approval', classLevelPermissions: clp(false), fields: { person: P('Person'), company: P('Company'), localPayPeriodStart: D, localPayPeriodEnd: D, status: S } },
  // records of the stand-in itself (master key only)
  { className: 'SentMessage', classLevelPermissions: masterOnly, fields: { channel: S, kind: S, to: S, subject: S, text: S, person: P('Person'), company: P('Company'), sentBy: P('_User') } },
  { className: 'JoinTeamRequest', classLevelPermissions: masterOnly, fields: { user: P('_User'), company: P('Company'), email: S, adminEmail: S, status: S } },
  { className: 'JoinTeamInvite', classLevelPermissions: masterOnly, fields: { company: P('Company'), email: S, token: S, status: S, invitedBy: P('_User'), acceptedBy: P('_User') } },
  { className: 'TeamMemberReport', classLevelPermissions: masterOnly, fields: { user: P('_User'), person: P('Person'), from: S, to: S, tz: S, data: O, done: B } },
];

// Parse Server's own mails (password reset) are recorded like the cloud code's.
const emailAdapter = {
  sendMail: ({ to, subject, text }) => lib.recordMessage({ channel: 'email', kind: 'parseServer', to, subject, text }),
};

async function main() {
  fs.mkdirSync(config.uploadDir, { recursive: true });
  process.chdir(config.backendDir); // @parse/fs-files-adapter stores under ./files

  const parseServer = new ParseServer({
    appId: config.appId,
    clientKey: config.clientKey,
    masterKey: config.masterKey,
    serverURL: config.serverURL,
    publicServerURL: config.serverURL,
    appName: 'Time clock stand-in',
    databaseURI: config.databaseURI,
    cloud: path.join(__dirname, 'cloud.js'),
    allowClientClassCreation: true,
    fileUpload: { enableForAuthenticatedUser: true, enableForAnonymousUser: true, enableForPublic: false, allowedFileUrlDomains: ['127.0.0.1'] },
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'parse' }),
    emailAdapter,
    verifyUserEmails: false,
    schema: { definitions: schemas, strict: false, lockSchemas: false, deleteExtraFields: false },
    logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
    logsFolder: path.join(config.backendDir, 'logs'),
  });
  await parseServer.start();

  const app = express();
  app.use((req, res, next) => { lib.responses.set(req.headers, res); next(); });
  app.use('/parse', parseServer.app);

  // Presigned-POST-like upload (fields from getUploadPost: "key" before the file part, as S3 wants).
  app.post('/upload', (req, res) => {
    let bb;
    try { bb = Busboy({ headers: req.headers, limits: { files: 1, fileSize: 10 * 1024 * 1024 } }); } catch (e) {
      return res.status(400).type('text/plain').send('multipart/form-data expected');
    }
    const fields = {};
    let key = null, tooBig = false, written = Promise.resolve();
    bb.on('field', (name, value) => { fields[name] = value; });
    bb.on('file', (name, stream) => {
      if (key || !fields.key || !lib.uploadKeyValid(fields.key)) { stream.resume(); return; }
      key = fields.key;
      const dest = path.join(config.uploadDir, key);
      fs.mkdirSync(path.dirname(dest), { recursive: true });
      const out = fs.createWriteStream(dest);
      written = new Promise(resolve => out.on('close', resolve));
      stream.on('limit', () => { tooBig = true; });
      stream.pipe(out);
    });
    bb.on('close', async () => {
      await written;
      if (!key) return res.status(403).type('text/plain').send('missing or unknown upload key');
      if (tooBig) { fs.rmSync(path.join(config.uploadDir, key), { force: true }); return res.status(400).type('text/plain').send('file too large'); }
      const url = `${config.baseURL}/upload/${key.split('/').map(encodeURIComponent).join('/')}`;
      res.status(201).set('Location', url).type('application/xml')
        .send(`<PostResponse><Location>${url}</Location><Key>${key}</Key></PostResponse>`);
    });
    req.pipe(bb);
  });
  app.get('/upload/*key', (req, res) => {
    const rel = [].concat(req.params.key).join('/');
    const file = path.resolve(config.uploadDir, rel);
    if (!file.startsWith(config.uploadDir + path.sep) || !fs.existsSync(file)) return res.status(404).end();
    res.sendFile(file);
  });

  // Existing-user invite token: accepts a pending JoinTeamInvite for the signed-in user
  // (X-Parse-Session-Token header) or, without one, for the account with the invited email.
  app.post('/existingUserToken', express.urlencoded({ extended: false }), async (req, res) => {
    try {
      const token = String((req.body && req.body.token) || '').trim();
      if (!token) return res.status(400).type('text/plain').send('token is required');
      const invite = await new Parse.Query('JoinTeamInvite').equalTo('token', token).equalTo('status', 'pending').first(M);
      if (!invite) return res.status(404).type('text/plain').send('unknown or used token');
      let user = null;
      const sessionToken = req.get('X-Parse-Session-Token');
      if (sessionToken) {
        const session = await new Parse.Query('_Session').equalTo('sessionToken', sessionToken).first(M);
        if (!session || (session.get('expiresAt') && session.get('expiresAt') < new Date())) {
          return res.status(401).type('text/plain').send('invalid session');
        }
        user = session.get('user');
      } else {
        user = await new Parse.Query(Parse.User).equalTo('email', normEmail(invite.get('email'))).first(M);
      }
      if (!user) return res.status(404).type('text/plain').send('no account for this invite');
      const person = await lib.acceptInvite(invite, user);
      res.status(200).type('text/plain').send(person.id);
    } catch (e) {
      res.status(500).type('text/plain').send('error');
    }
  });

  const httpServer = http.createServer(app);

  // Live updates: query teamId=<id1-id2...>&sessionId=<session token>; joins one room per team of
  // which the session's user is a non-archived member.
  const io = new SocketServer(httpServer, { path: '/socket.io', serveClient: false, allowEIO3: true });
  io.use(async (socket, next) => {
    try {
      const q = socket.handshake.query;
      const session = q.sessionId && await new Parse.Query('_Session').equalTo('sessionToken', String(q.sessionId)).first(M);
      if (!session || !session.get('user') || (session.get('expiresAt') && session.get('expiresAt') < new Date())) {
        return next(new Error('invalid session'));
      }
      const teamIds = String(q.teamId || '').split('-').filter(Boolean);
      const persons = await new Parse.Query('Person').equalTo('user', pointer('_User', session.get('user').id))
        .containedIn('company', teamIds.map(id => pointer('Company', id))).doesNotExist('archivedAt').limit(1000).find(M);
      const rooms = [...new Set(persons.map(p => `team:${p.get('company').id}`))];
      if (!rooms.length) return next(new Error('no team of this user'));
      socket.data.rooms = rooms;
      next();
    } catch (e) {
      next(new Error('socket authentication failed'));
    }
  });
  io.on('connection', socket => socket.join(socket.data.rooms));
  lib.setIo(io);

  await new Promise(resolve => httpServer.listen(config.port, '127.0.0.1', resolve));
  console.log(`backend stand-in listening on ${config.baseURL} (Parse ${config.serverURL}, socket.io /socket.io)`);
}

main().catch(e => {
  console.error('backend stand-in failed to start:', e && e.message);
  process.exit(1);
});
