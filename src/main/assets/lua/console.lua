-- console.build(path): compiles a Lua file to bytecode; returns the compiled file's path, or nil
-- and the error.
local console = {}

function console.build(path)
  local chunk, err = loadfile(path)
  if not chunk then return nil, err end
  local out = path .. "c"
  local file, openErr = io.open(out, "wb")
  if not file then return nil, openErr end
  file:write(string.dump(chunk, true))
  file:close()
  return out
end

return console
